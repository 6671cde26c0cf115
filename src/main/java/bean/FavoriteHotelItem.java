/*
 * Plain holder for one favorited venue entry; max_capacity and hallmum are ints, every other field
 * is a String.
 */
package bean;

public class FavoriteHotelItem {

    public String level;
	public String sname;
	public String sid;
	public String max_number;
	
	public int max_capacity;
	public int hallmum;
	public String area;
	
	public String price;
	public String img;
	public String tel;
	
}
