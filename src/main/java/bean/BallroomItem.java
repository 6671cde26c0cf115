/*
 * Serializable hall summary with id, name, range and price text, a combined size string and an
 * image.
 */
package bean;

import java.io.Serializable;

public class BallroomItem implements Serializable{

	public String gid;
	public String gname;
	
	public String number_range;
	public String gprice;
	
   // 像"1000（XXX平米/XXX米高）" 
	public String type_area_height;

	public String img;

}
