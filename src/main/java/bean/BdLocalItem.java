package bean;

/**
 * 定位结果: coordinates as text (bd09ll), the city and the district found in the address.
 * Kept in preferences by BizData.
 */
public class BdLocalItem {
	/**
	 * Longitude	:	经度
	 * Latitude	:	纬度
	 * city_name	:	城市名 (without a trailing "市")
	 * city_detail_name	:	区县名
	 * city_detail_code	:	区县编码
	 */
	public String Longitude;
	public String Latitude;
	/**
	 * These fields are null in the empty item that BizData returns before the first fix.
	 */
	public String city_name;
	public String city_detail_name;
	public String city_detail_code;
}
