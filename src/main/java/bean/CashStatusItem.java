package bean;

/**
 * One step in a CashItem's status_list.
 */
public class CashStatusItem  {
	/**
	 * status_id : 编号
 	status_time : 相应时间
 	cause :  说明
	 */
	public int status_id;
	public long status_time;
	public String cause;

}
