/*
 * Holds app-wide constants: the what codes for Handler messages, such as SUCCESS, which
 * PhoneList's handler checks, download status codes, sort keys, title and filter indices, and
 * extra keys. A few mutable static fields also act as process-wide shared state.
 */
package commons;

public class Value {
	
	public static final String CITY_CODE_BJ = "110000";
	public static final String customer_phone = "4000000000";
	public static String ACTION_FINISH_ACTIVITY = "ACTION_FINISH_ACTIVITY";
	public static String ACTION_FAVORITE_HOTEL = "ACTION_FAVORITE_HOTEL";
	public static final String SORT_DEFAULT = "zhushou_def";
	public static final String SORT_HIT = "zhushou_hit";
	public static final String SORT_POS = "zhushou_position";
	/**
	 * Codes from 100 to 304 are message what values; only the value is compared, so sender and
	 * receiver must use the same constant.
	 */
	public static final int SUCCESS = 100;
	public static final int NO_NET = 200;
	public static final int FAIL = 300;
	public static final int ERROR = 301;
	public static final int REFRESH = 302;
	public static final int SEARCH = 303;
	public static final int START_SEARCH = 304;
	
	/**
	 * Download status codes use their own 500 to 505 range.
	 */
	public static final int DOWNLOAD_ING = 500;
	public static final int DOWNLOAD_FINISH = 501;
	public static final int SUDDEN_BREAK_NET = 502;
	public static final int DISMSS_DIALOG = 503;
	public static final int SHOW_DOWN_DIALOG = 504;
	public static final int HAVE_NO_UPDATE = 505;
	
	/**
	 * Mutable static state shared by every class in the process and lost when the process ends; it
	 * is not stored through PreferencesData.
	 */
	public static boolean isDownLoading = false;
	public static String update_content;
	
	/**
	 * Shares the value 100 with SUCCESS and CITY_DETAIL_LIST, so a receiver can tell these apart
	 * only by context, not by value.
	 */
	public static final int PHOTO_SINGLE = 100;
	public static final int PHOTO_MULTIPLE = 200;
	public static final String PHOTO_MODE = "photo_mode";
	public static final int TITLE_CITY_0 = 0;
	public static final int TITLE_PRICE_1 = 1;
	public static final int TITLE_NUM_2 = 2;
	public static final int TITLE_DISTANCE_3 = 3;
	public static final int TITLE_CITY_NO_LIMIT = 4;
	public static final int TITLE_CITY_NEARBY = 5;
	public static final String percent_2 = "2%";
	public static final int TITLE_CITY_0_0 = 6;
	public static final int TITLE_CITY_NEARBY_0 = 10;
	public static boolean isBeijing = true;
	public static final int OPEN_REGISTER = 1;
	public static final int OPEN_FAVORITE = 2;
	public static final int CITY_DETAIL_LIST = 100;
	public static final int FINISH = 400;
	public static final int DELETED = 401;
	public static final String JSON_STR = "jsonString";
}
