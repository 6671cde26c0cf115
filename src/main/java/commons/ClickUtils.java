package commons;

/**
 * 防止/识别 快速连续点击
 */
public class ClickUtils {
	private static long lastClickTime = 0;

	/**
	 * True when the previous call was less than 500 ms ago.
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long diff = time - lastClickTime;
		// Updated on every call, so a steady stream of taps keeps returning true.
		lastClickTime = time;
		return diff < 500;
	}
}
