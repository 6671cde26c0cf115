/*
 * Serializable compact venue entry, such as a row of a filter result list; phone_num starts with a
 * fixed number instead of null.
 */
package bean;

import java.io.Serializable;

public class HotelItem implements Serializable {
    /*
    商家极简信息(包括筛选结果列表中的商家信息)
	city_detail_name :　城市商圈
	hit:受欢迎次数
	
     */
    public String shop_type;
    /**
     * hit and distance are ints and read 0 when never set, while the count and range fields stay
     * text.
     */
    public int hit;
    public String ballroom_num;
    public String max_number;
    public int max_capacity;
    
    //距离
    public int distance;
    //城市商圈
    public String city_detail_name;

    public String sid;
    public String sname;
    //电话不返回，客户端自己写
    public String price_range;
   //商家的照片
    public String shop_url;
    //四零商家电话
    public String phone_num = "4001234567";

}
