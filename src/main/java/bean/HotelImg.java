package bean;

import java.io.Serializable;

/**
 * Must stay Serializable because detail beans hold lists of it.
 */
public class HotelImg implements Serializable  {
	/**
	 * img_url	:	图片url地址
	 * img_des	:	图片描述
	 */
	public String img_url;
	public String img_des;
}
