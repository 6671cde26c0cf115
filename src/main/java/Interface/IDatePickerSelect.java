package Interface;

/**
 * 日期选择回调: the picked year, month (1-12) and day.
 */
public interface IDatePickerSelect {
	/**
	 * month is 1-12, unlike Calendar.MONTH, so subtract 1 before putting it into a Calendar.
	 */
	void BeSelected(int year, int month, int day);
}
