/*
 * Serializable holder of four String fields, nested in ScheduleDetail as lunar_detail.
 */
package bean;

import java.io.Serializable;

public class LunarDetail implements Serializable {

	public String yi;
	public String ji;
	public String yinli;
	public String yanglii;
	
}
