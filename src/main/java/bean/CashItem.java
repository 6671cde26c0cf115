package bean;

import java.util.ArrayList;

/**
 * Not Serializable, so it cannot be put into an Intent as a Serializable extra.
 */
public class CashItem {
	/**
	 * apply_time : 提现申请时间
wed_time :预计婚期
table_num :预计桌数
table_price :每桌价格
total_amount :提现总额
cash_back :返现金额
	 */
	public long apply_time;
	/**
	 * Timestamps are long values, like apply_time.
	 */
	public long wed_time;
	public int table_num;
	public int table_price;
	public int total_amount;
	public int cash_back;
	
	
	/**
	 * 申请状态
	 */
	public int status;

	/**
	 * Starts empty rather than null, so it can be iterated without a null check.
	 */
	public ArrayList<CashStatusItem> status_list = new ArrayList<CashStatusItem>();
	
	//额外参数
	public boolean is_open = false;
	public String pic_url;
	public String sname;
	public String user_name;
}
