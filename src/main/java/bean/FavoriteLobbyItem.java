/*
 * Plain holder for one favorited hall entry; only max_capacity is an int, every other field is a
 * String.
 */
package bean;

public class FavoriteLobbyItem {
    public String level;
	public String minimum;
	public String maxmum;
	public String sid;
	public String gname;
	public String gid;
	
	public String gprice;
	public String img;
	public String tel;
	public String style;
	public String area;
	public int max_capacity;
	
}
