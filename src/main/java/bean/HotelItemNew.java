/*
 * Serializable venue carrying its LobbyItem halls; is_open starts false and keeps client-side
 * expanded state beside the data fields.
 */
package bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * ClassName: HotelItemNew <br/>
 * 商家及其宴会厅列表信息，带客户端展开状态<br/>
 */
public class HotelItemNew  implements Serializable{

	 public String sname;
	 public String sid;
	 //商家的宴会厅列表
	 public  ArrayList<LobbyItem> LobbyList;
	 
	//城市商圈
	public String city_detail;
	/**
	 * hit and distance read 0 when never set.
	 */
	public int hit;
	public String level;	//星级
	public int distance;
	 
	//客户端自己添加的
	public boolean is_open = false;

}
