package bean;

/**
 * One row of a filter popup. level tells FilterAdapter what a tap sets: 0 district, 1 price,
 * 2 table count, 3 order, 4 all area, 5 nearby, 6 business circle, 10 nearby distance.
 */
public class FilterDetailItem {
	/**
	 * title	:	显示的文字
	 * id	:	发给服务器的值
	 * isOpen	:	是否有下一级列表(商圈)
	 * level	:	级别
	 * column_1	:	商圈所属区县的编码
	 */
	public String title;
	public String id;
	public boolean isOpen;
	/**
	 * FilterAdapter acts on these values, so a new level needs a case there as well.
	 */
	public int level;
	public String column_1;
}
