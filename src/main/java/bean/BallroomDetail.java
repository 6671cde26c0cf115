package bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Plain data holder for one banquet hall; Serializable so it can be passed whole between screens,
 * which requires every nested list element type to be Serializable too.
 */
public class BallroomDetail implements Serializable{
	public String gid;
	public String gname;
	public String sid;
	public String sname;
	/**
	 * Kept as text, unlike the int max_capacity in the list beans, so callers must parse it before
	 * doing arithmetic.
	 */
	public String max_capacity;
//	餐台数
	public String desk_type; 
    public String type;
//    场地
    public String area;
//    距离
    public String distance;
    public String service;
//    最大容纳人数
    public String max_number;
//    最小容纳人数
    public String min_number;
    public String price;
    public String like;
//    高度
    public String height;
    
    public String hall_tag;
    
    public String corkage;
    public String floor;
    
//    柱子
    public String pillars;
//    窗子
    public String window;
//    more(these below are room facilities)
//    出入口
    public String entrance;
//    梳妆室
    public String dressing;
//    婚纱间
    public String weddingroom;
//    停车位
    public String parking;    
//    展示图片集
    public ArrayList<HotelImg> images_list;
//    其他厅
    public ArrayList<BallroomItem> other_hall_list;
    
    //Directions
//    城市商圈
    public String biz_district;
//    酒店别名
    public String place;
//    酒店地址
    public String detail_address;
//    服务热线
    public String stel_num;
//    纬度
    public double latitude;
//    经度
    public double longitude;    
    /**
     * A string flag rather than a boolean; compare its text value.
     */
    public String is_update; 
	
}
