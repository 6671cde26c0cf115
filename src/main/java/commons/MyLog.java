package commons;

import android.util.Log;

/**
 * Log that writes only while myDebug is on. isDebug also picks the push test keys.
 */
public class MyLog {

	/**
	 * 日志开关
	 */
	public static boolean myDebug = false;

	public static boolean isDebug() {
		return myDebug;
	}

	public static void v(String tag, String msg) {
		if (myDebug) {
			// String.valueOf turns a null msg into "null" instead of passing null on to Log.
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (myDebug) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (myDebug) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
