/*
 * Gives static get and set pairs for a few values kept in one private SharedPreferences file named
 * "preference_1". Each setter writes one key with commit. Each getter reads that key with a fixed
 * default: "" for strings and 0 for ints and the long. No state is held in the class, so any
 * Context of the app reaches the same stored values.
 */
package commons;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesData {
	/**
	 * The file is fetched again on every call; the name and MODE_PRIVATE are the same for all
	 * keys.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("preference_1", Context.MODE_PRIVATE);
	}
	
	private static final String UserSchedule = "UserSchedule";
	/**
	 * 存取 日程数据 的 字符串
	 */
	public static void setScheduleMapStr(Context pContext, String pArrStr) {
		SharedPreferences _Prefs = getPreferences(pContext);
		SharedPreferences.Editor _Editor = _Prefs.edit();
		_Editor.putString(UserSchedule, pArrStr);
		// commit writes to disk synchronously, blocking the caller, and its boolean result is
		// ignored here.
		_Editor.commit();
	}
	
	public static String getScheduleMapStr(Context pContext) {
		SharedPreferences prefs = getPreferences(pContext);
		// Returns "" both when nothing was stored and when "" was stored, so callers can't tell
		// these apart.
		return prefs.getString(UserSchedule, "");
	}
	
	
	/**
	 * The key for the value passed as lastLogin to setUid and read back by getUid.
	 */
	private static final String uid = "uid";
	/**
	 * 存取 上次 的 登陆信息
	 */
	public static void setUid(Context context, String lastLogin) {
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(uid, lastLogin);
		editor.commit();
	}
	
	private static final String NoticeState = "NoticeState";
	/**
	 * 存取 通知状态
	 */
	public static String getNoticeState(Context context){
		SharedPreferences prefs = getPreferences(context);
		// An unset state comes back as "", which callers must treat as their own default.
		return prefs.getString(NoticeState, "");
	}

	public static void setNoticeState(Context context, String pNoticeState) {
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(NoticeState, pNoticeState);
		editor.commit();
	}
	
	public static String getUid(Context context){
		SharedPreferences prefs = getPreferences(context);
		return prefs.getString(uid, "");
	}
	
	private static final String update_time = "update_time";
	/**
	 * 存取 更新时间
	 */
	public static void setUpdateTime(Context context, String time) {
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(update_time, time);
		editor.commit();
	}
	
	public static String getUpdateTime(Context context){
		SharedPreferences prefs = getPreferences(context);
		return prefs.getString(update_time, "");
	}
	
	private static final String OldVerCode = "OldVerCode";
	/**
	 * 存取 旧版本号
	 */
	public static void setOldVer(Context context, int ver) {
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// Stored as an int, so getOldVer returns 0 until this has been called once.
		editor.putInt(OldVerCode, ver);
		editor.commit();
	}
	
	public static int getOldVer(Context context){
		SharedPreferences prefs = getPreferences(context);
		return prefs.getInt(OldVerCode, 0);
	}
	
	private static final String NewVerCode = "NewVerCode";
	/**
	 * 存取 新版本号
	 */
	public static void setNewVer(Context context, int ver) {
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(NewVerCode, ver);
		editor.commit();
	}
	
	public static int getNewVer(Context context){
		SharedPreferences prefs = getPreferences(context);
		// A 0 result means no new version code has been stored yet.
		return prefs.getInt(NewVerCode, 0);
	}

	private static final String get_city_list_time = "get_city_list_time";
	/**
	 * 存取 获取城市列表 的 时间
	 */
	public static void setCityListTime(Context context, long time) {
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(get_city_list_time, time);
		editor.commit();
	}
	
	public static long getCityListTime(Context context){
		SharedPreferences prefs = getPreferences(context);
		return prefs.getLong(get_city_list_time, 0);
	}
	
}
