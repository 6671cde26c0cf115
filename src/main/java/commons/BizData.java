package commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import bean.BdLocalItem;

import com.google.gson.Gson;

/**
 * Business data kept in the private preference file "biz_data": the last location and the
 * city list json (its expiry time is in PreferencesData).
 */
public class BizData {
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("biz_data", Context.MODE_PRIVATE);
	}

	private static final String bd_local_item = "bd_local_item";
	/**
	 * 存取 上次定位 (stored as json); an empty item before the first fix, as the detail screens
	 * read its fields directly
	 */
	public static void setBdLocalItem(Context context, BdLocalItem item) {
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// commit writes synchronously and blocks the calling thread until the file is written.
		editor.putString(bd_local_item, new Gson().toJson(item));
		editor.commit();
	}

	public static BdLocalItem getBdLocalItem(Context context) {
		SharedPreferences prefs = getPreferences(context);
		String json = prefs.getString(bd_local_item, "");
		if (TextUtils.isEmpty(json)) {
			// This is a fresh item that is not stored; its fields stay null until setBdLocalItem
			// is called.
			return new BdLocalItem();
		}
		// Gson throws JsonSyntaxException when the stored text is not valid json for BdLocalItem.
		return new Gson().fromJson(json, BdLocalItem.class);
	}

	private static final String city_list_json = "city_list_json";
	/**
	 * 存取 城市列表 json (the "city_list" array of get_city_list); "" before the first fetch
	 */
	public static void setCityListJson(Context context, String json) {
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// Stored as given; the expiry time lives in PreferencesData, not here.
		editor.putString(city_list_json, json);
		editor.commit();
	}

	public static String getCityListJson(Context context) {
		SharedPreferences prefs = getPreferences(context);
		return prefs.getString(city_list_json, "");
	}
}
