/*
 * Serializable schedule view joining lunar data, a booking state code and HotelItemNew
 * recommendations.
 */
package bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ScheduleDetail implements Serializable {
//	每周新郎/新娘预约次数
	public String week_query_num;
//	服务热线
	public String stel_num;
//	宴会厅预定状态说明
	public String ball_room_state_msg;

//	阴历信息
	public LunarDetail lunar_detail;
	
	public int hotel_booking_state;
	
	/**
	 * Null until assigned, since no initializer creates it.
	 */
	public ArrayList<HotelItemNew> rec_list;
	
    public long schedule_update_time;

}
