/*
 * Serializable hall entry listed inside HotelItemNew; only max_capacity is numeric, while price
 * and size stay text.
 */
package bean;

import java.io.Serializable;

/*酒店大堂信息*/



public class LobbyItem implements Serializable {
    public String lname;
    public String lid;
    public String limg;
    public String ldesk_price;
    public int max_capacity;
    
    public String ltype_area_high;

    public String max_number;

}
