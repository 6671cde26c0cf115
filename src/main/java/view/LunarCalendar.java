package view;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 公历日期及其农历、节日。农历换算和节气来自 cn.6tail lunar 包。
 */
public class LunarCalendar implements Serializable {
	private static final long serialVersionUID = 1L;

	/** getLunar 的字段: 农历月(闰月为负数)、日 */
	public static final int LUNAR_MONTH = 1;
	public static final int LUNAR_DAY = 2;

	/**
	 * 农历节日的月日(月*100+日), 与 R.array.lunarFestivals 一一对应; 0 表示除夕(腊月最后一天)
	 */
	private static final int[] LUNAR_FESTIVAL_DAYS = { 101, 115, 505, 707, 815, 909, 1208, 0 };
	/**
	 * 公历节日的月日(月*100+日), 与 R.array.gregorianFestivals 一一对应
	 */
	private static final int[] GREGORIAN_FESTIVAL_DAYS = { 101, 214, 308, 312, 401, 501, 504, 601, 701, 801, 910,
			1001, 1224, 1225 };

	private GregorianCalendar mCalendar;
	private int mLunarMonth;
	private int mLunarDay;
	private int mLunarFestival;
	private int mGregorianFestival;

	public LunarCalendar(Calendar pCalendar) {
		this(pCalendar.getTimeInMillis());
	}

	public LunarCalendar(long pMillis) {
		// Uses the default time zone, so the chosen day follows the device's zone.
		mCalendar = new GregorianCalendar();
		mCalendar.setTimeInMillis(pMillis);
		int year = mCalendar.get(Calendar.YEAR);
		// Calendar.MONTH starts at 0; +1 gives the 1 to 12 that Solar and the festival keys
		// expect.
		int month = mCalendar.get(Calendar.MONTH) + 1;
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);

		Solar solar = Solar.fromYmd(year, month, day);
		Lunar lunar = solar.getLunar();
		mLunarMonth = lunar.getMonth();
		mLunarDay = lunar.getDay();

		// 农历节日, 闰月不算; 除夕(第二天是正月初一)记作 0
		int lunarDay = mLunarMonth * 100 + mLunarDay;
		// The 12th month can end on day 29 or 30, so New Year's Eve is found by checking that the
		// next day is month 1 day 1, then matched by the 0 entry. Example of the key: month 8 day
		// 15 gives 815.
		if (mLunarMonth == 12) {
			Lunar next = solar.next(1).getLunar();
			if (next.getMonth() == 1 && next.getDay() == 1) {
				lunarDay = 0;
			}
		}
		// indexOf returns the first match, or -1 when the day is not listed.
		mLunarFestival = indexOf(LUNAR_FESTIVAL_DAYS, lunarDay);
		// 公历节日
		mGregorianFestival = indexOf(GREGORIAN_FESTIVAL_DAYS, month * 100 + day);
	}

	private static int indexOf(int[] days, int day) {
		for (int i = 0; i < days.length; i++) {
			if (days[i] == day) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 公历字段, 如 Calendar.YEAR, Calendar.MONTH(0起), Calendar.DAY_OF_MONTH, Calendar.DAY_OF_WEEK
	 */
	public int getGregorianDate(int pField) {
		return mCalendar.get(pField);
	}

	/**
	 * 农历字段: LUNAR_MONTH(闰月为负数), LUNAR_DAY
	 */
	public int getLunar(int pField) {
		switch (pField) {
		case LUNAR_MONTH:
			return mLunarMonth;
		case LUNAR_DAY:
			return mLunarDay;
		default:
			// Unknown fields give 0.
			return 0;
		}
	}

	/**
	 * 农历节日在 lunarFestivals 中的序号, 没有为 -1
	 */
	public int getLunarFestival() {
		return mLunarFestival;
	}

	/**
	 * 公历节日在 gregorianFestivals 中的序号, 没有为 -1
	 */
	public int getGregorianFestival() {
		return mGregorianFestival;
	}

	public long getTimeInMillis() {
		return mCalendar.getTimeInMillis();
	}

	/**
	 * 某年第 n 个节气(1 = 小寒 ... 24 = 冬至, 与 R.array.solarTerm 同序)在当月的日期。
	 * 每个公历月两个节气: 单数为“节”, 双数为“气”。
	 */
	public static int getSolarTerm(int pYear, int n) {
		// Two terms per month: n 1 and 2 give January, 23 and 24 give December.
		int month = (n + 1) / 2;
		Lunar lunar = Solar.fromYmd(pYear, month, 1).getLunar();
		// Odd n takes the next jie and even n the next qi, counted from the 1st of that month;
		// only the day of month is returned.
		if (n % 2 == 1) {
			return lunar.getNextJie(true).getSolar().getDay();
		} else {
			return lunar.getNextQi(true).getSolar().getDay();
		}
	}
}
