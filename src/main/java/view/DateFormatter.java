package view;

import android.content.res.Resources;

import xlk.hotel.helper.beijing.R;

/**
 * 日历格子里的农历文字: 节日、节气、农历月名和日名。
 */
public class DateFormatter {
	/** chineseDigital: 0-9 对应 十 一 二 ... 九 */
	private String[] mDigital;
	/** chinesePrefix: 0-2 日名前缀 初 十 廿, 3 闰, 4-6 正月、冬月、腊月的月名 */
	private String[] mPrefix;
	private String[] mLunarFestivals;
	private String[] mGregorianFestivals;
	private String[] mSolarTerms;

	public DateFormatter(Resources pRes) {
		mDigital = pRes.getStringArray(R.array.chineseDigital);
		mPrefix = pRes.getStringArray(R.array.chinesePrefix);
		mLunarFestivals = pRes.getStringArray(R.array.lunarFestivals);
		mGregorianFestivals = pRes.getStringArray(R.array.gregorianFestivals);
		mSolarTerms = pRes.getStringArray(R.array.solarTerm);
	}

	/**
	 * pIndex must be a valid index; the -1 that LunarCalendar returns for no festival would throw,
	 * so check it first.
	 */
	public String getLunarFestivalName(int pIndex) {
		return mLunarFestivals[pIndex];
	}

	public String getGregorianFestivalName(int pIndex) {
		return mGregorianFestivals[pIndex];
	}

	/**
	 * 节气名, 0 = 小寒 ... 23 = 冬至
	 */
	public String getSolarTermName(int pIndex) {
		return mSolarTerms[pIndex];
	}

	/**
	 * 农历月名, 如 正月、闰六月、冬月、腊月
	 */
	public String getMonthName(LunarCalendar pCal) {
		int month = pCal.getLunar(LunarCalendar.LUNAR_MONTH);
		String name = "";
		// 闰月为负数
		if (month < 0) {
			name = mPrefix[3];
			month = -month;
		}
		if (month == 1) {
			name += mPrefix[4];
		} else if (month == 11) {
			name += mPrefix[5];
		} else if (month == 12) {
			name += mPrefix[6];
		} else {
			// Months 2 to 10 take one digit; 10 uses mDigital[0].
			name += mDigital[month % 10];
		}
		return name + "月";
	}

	/**
	 * 农历日名, 如 初一、初十、十五、二十、廿一、三十
	 */
	public String getDayName(LunarCalendar pCal) {
		int day = pCal.getLunar(LunarCalendar.LUNAR_DAY);
		// The prefix rule below would give mPrefix[1] + mDigital[0] for 20, so 20 and 30 are built
		// from two digits.
		if (day == 20 || day == 30) {
			return mDigital[day / 10] + mDigital[0];
		}
		// (day-1)/10 keeps 10 in the first group: day 10 gives mPrefix[0] + mDigital[0], day 21
		// gives mPrefix[2] + mDigital[1].
		return mPrefix[(day - 1) / 10] + mDigital[day % 10];
	}
}
