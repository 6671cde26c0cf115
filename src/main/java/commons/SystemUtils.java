package commons;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;

import xlk.hotel.helper.beijing.R;

/**
 * Small static helpers: digests, json, text styling, units and checks.
 */
public class SystemUtils {

	private static final int[] DAY_RES = { R.drawable.date_0, R.drawable.date_1,
			R.drawable.date_2, R.drawable.date_3, R.drawable.date_4,
			R.drawable.date_5, R.drawable.date_6, R.drawable.date_7,
			R.drawable.date_8, R.drawable.date_9 };

	private static final String[] WEEK_STR = { "日", "一", "二", "三", "四", "五", "六" };

	/**
	 * MD5, 32位大写 (UTF-8), e.g. the action names sent to the server.
	 */
	public static String MD5(String str) {
		// Locale.US keeps the hex letters A-F whatever the device locale is.
		return md5Hex(str).toUpperCase(Locale.US);
	}

	/**
	 * MD5, 32位小写 (UTF-8).
	 */
	public static String MD5Lower(String str) {
		return md5Hex(str);
	}

	private static String md5Hex(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				// & 0xff turns each byte into 0-255, two hex digits each, so 16 bytes give 32
				// characters.
				sb.append(String.format(Locale.US, "%02x", digest[i] & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always there
			throw new RuntimeException(e);
		}
	}

	/**
	 * 解析json: the value of key as text; an object or array comes back as its json text.
	 * Null when the json is bad, the key is missing or its value is null.
	 */
	public static String ParseJson(String json, String key) {
		try {
			JSONObject obj = new JSONObject(json);
			// isNull is also true for a missing key, so both cases return null.
			if (obj.isNull(key)) {
				return null;
			}
			// Numbers and booleans come back as their text, e.g. 3 gives "3".
			return String.valueOf(obj.get(key));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 改变 text 中 [start, end) 的颜色和大小; spans already on text are kept.
	 * color is a colour value (not a resource id), size is in px.
	 */
	public static SpannableString changeTextColorAndSize(CharSequence text, int start,
			int end, int color, float size) {
		SpannableString span = new SpannableString(text);
		span.setSpan(new ForegroundColorSpan(color), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// AbsoluteSizeSpan takes whole px, so the cast cuts 14.7 down to 14.
		span.setSpan(new AbsoluteSizeSpan((int) size), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	/**
	 * 最后更新时间: 刚刚, N分钟前, N小时前, N天前 (up to a week), else the date.
	 */
	public static String dealUpdateTime(long time) {
		long diff = System.currentTimeMillis() - time;
		long minute = 60 * 1000L;
		long hour = 60 * minute;
		long day = 24 * hour;
		// A time in the future gives a negative diff and shows 刚刚.
		if (diff < minute) {
			return "刚刚";
		} else if (diff < hour) {
			return diff / minute + "分钟前";
		} else if (diff < day) {
			// Integer division rounds down, e.g. 90 minutes gives 1小时前, not 2.
			return diff / hour + "小时前";
		} else if (diff < 8 * day) {
			return diff / day + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}

	/**
	 * dp 转 px
	 */
	public static float dip2px(Context context, float dpValue) {
		return dpValue * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * 数字 0-9 的日期图片
	 */
	public static int getDayResByIndex(int index) {
		// index must be 0-9, else ArrayIndexOutOfBoundsException.
		return DAY_RES[index];
	}

	/**
	 * Calendar.DAY_OF_WEEK (1 = 周日) 转成 日, 一 … 六
	 */
	public static String getWeekStrByIndex(int dayOfWeek) {
		// dayOfWeek must be 1-7 as Calendar gives it; 1 maps to 日.
		return WEEK_STR[dayOfWeek - 1];
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 是否小米平板 (no phone on it)
	 */
	public static boolean isMiPad() {
		return Build.MODEL != null && Build.MODEL.toUpperCase(Locale.US).contains("MI PAD");
	}

	/**
	 * 是否全是数字
	 */
	public static boolean isNumber(String str) {
		// ASCII digits only, with no sign, space or decimal point.
		return str != null && Pattern.matches("[0-9]+", str);
	}

	/**
	 * 是否手机号 (大陆 11 位, 1 开头)
	 */
	public static boolean isPhoneNum(String str) {
		// Exactly 11 digits with a second digit of 3-9; no +86 and no separators.
		return str != null && Pattern.matches("1[3-9][0-9]{9}", str);
	}

	/**
	 * 四舍五入, 保留 digits 位小数
	 */
	public static double siSheWuRu(float value, int digits) {
		// Float.toString keeps the decimal the caller sees, e.g. 1.55f rounds to 1.6
		return new BigDecimal(Float.toString(value)).setScale(digits,
				RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * 打电话: opens the dialer with the number
	 */
	public static void callPhone(Context context, String tel) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
		// Needs an Activity context, or startActivity rejects the intent for lack of
		// FLAG_ACTIVITY_NEW_TASK.
		context.startActivity(intent);
	}
}
