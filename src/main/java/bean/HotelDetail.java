/*
 * Serializable detail of one venue: its halls as BallroomItem entries, its pictures as HotelImg
 * entries, plus address text and double coordinates that read 0.0 when never set.
 */
package bean;

import java.io.Serializable;
import java.util.ArrayList;

public class HotelDetail implements Serializable {
	public String sname;
	public String sid;
	public String max_capacity;
    
//    最大桌数
    public String max_number;
    
    public String price_range;
    
    public String attention;
    
    
    /**
     * This count is a String kept apart from ballroom_list, so nothing here keeps the two in step.
     */
    public String hall_number;
    /**
     * Null until assigned, since no initializer creates it.
     */
    public ArrayList<BallroomItem> ballroom_list;
    
    public String hotel_tag;
    
    public String shop_type;
    //	城市和商圈
	public String biz_district;
    
	//酒店地址
	public String detail_address;
	//服务热线
	public String stel_num;
	//距离
	public String distance;
	//经度(地址属性)
	public double longitude;
	//纬度(地址属性)
	public double latitude;
    public ArrayList<HotelImg> hotel_images_list;
}
