package push;

/**
 * msg_key 消息的类型
 * 不同得key有不同的action
 */
public class MessageKey {
	/** 打开网页，需要通过key2 传一个url的key值 */
	public static final String open_url = "open_url";
	/** 打开酒店详情，需要通过key2 传一个sid的值，和一个sname的值 */
	public static final String open_shop_detail = "open_shop_detail";
	
	/** 打开返现状态列表 */
	public static final String cash_back = "cash_back";
	
}
