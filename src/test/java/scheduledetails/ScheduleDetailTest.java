/*
 * Exercises the day-schedule screen reached from a hall's calendar. It covers a full Saturday with
 * the lunar 宜/忌, the call dialog and recommended hotels, then free, tight and not-updated days of
 * another hotel. first picks a date in the current month by weekday, and open taps that date's
 * cell in the hall calendar, builds the ScheduleDetailActivity it started and waits for its call
 * line. The expected lunar text is computed with the same lunar library for whatever date the test
 * runs on.
 */
package scheduledetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import bean.HotelItemNew;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xlk.hotel.helper.beijing.R;
import support.AppRun;

@RunWith(RobolectricTestRunner.class)
public class ScheduleDetailTest {

	/**
	 * Drains the app's threads so their replies do not reach the next test.
	 */
	@After
	public void settle() throws Exception {
		AppRun.settle();
	}

	/** A full Saturday: date, state, lunar 宜/忌, week count, call, and bookable hotels of the user's district first. */
	@Test
	public void fullDayWithRecommendedHotels() throws Exception {
		// the second start knows the user's district (东城区), which the server recommends from
		BallRoomActivity b = Screens.hall(Screens.hotel(Screens.list(2), "101"), 0);
		// The test depends on the weekday, not on a fixed date, so it holds in any month.
		Calendar day = first(Calendar.SATURDAY);
		ScheduleDetailActivity s = open(b, day);
		String shown = Screens.text(s);
		// Calendar.MONTH is zero-based and Solar takes 1–12, so a March calendar (MONTH 2) is
		// passed as 3.
		Lunar lunar = Solar.fromYmd(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)).getLunar();
		assertTrue(shown, shown.startsWith(day.get(Calendar.YEAR) + "年" + (day.get(Calendar.MONTH) + 1) + "月"
				+ day.get(Calendar.DAY_OF_MONTH) + "日 星期六\n"));
		// The whole block is matched in order, so a line that goes missing or moves also fails.
		assertTrue(shown, shown.contains("农历 " + lunar.getMonthInChinese() + "月" + lunar.getDayInChinese() + "\n宜\n"
				+ String.join(" ", lunar.getDayYi()) + "\n忌\n" + String.join(" ", lunar.getDayJi()) + "\n"
				+ "满员不可订\n但仍接受电话咨询协调\n本周共1位新人查询当日，最后更新时间：2小时前\n致电酒店：010-65058888\n"));
		// Screens.call returns the scheme-specific part of the tel URI that was dialled.
		assertEquals("010-65058888", Screens.call(s, s.findViewById(R.id.layout_call), "确定拨打010-65058888吗？"));

		ListView recs = (ListView) s.findViewById(R.id.lv_rec_list);
		HashSet<String> firstTwo = new HashSet<String>();
		// The adapter can hold items that are not hotels; only HotelItemNew rows count toward the
		// first two.
		for (int i = 0; i < recs.getAdapter().getCount(); i++) {
			Object item = recs.getAdapter().getItem(i);
			if (item instanceof HotelItemNew && firstTwo.size() < 2) {
				firstTwo.add(((HotelItemNew) item).sid);
				// On this day hotel 108 must list just its one hall that is not full.
				if ("108".equals(((HotelItemNew) item).sid)) { // only its hall that is not full that day
					assertEquals("琉璃厅", ((HotelItemNew) item).LobbyList.get(0).lname);
					assertEquals(1, ((HotelItemNew) item).LobbyList.size());
				}
			}
		}
		// A set is used, so 108 and 109 may come in either order.
		assertEquals(new HashSet<String>(Arrays.asList("108", "109")), firstTwo);
	}

	/** Free and tight days, the week's query count, the phone with an extension, and a day not updated. */
	@Test
	public void bookingStates() throws Exception {
		// With one start the user's district is not yet known.
		BallRoomActivity b = Screens.hall(Screens.hotel(Screens.list(1), "108"), 0);
		Calendar monday = first(Calendar.MONDAY);
		ScheduleDetailActivity s = open(b, monday);
		assertTrue(Screens.text(s), Screens.text(s).contains("可订\n本厅当日尚无预订，欢迎咨询\n本周共1位新人查询当日"));
		TextView call = Screens.tv(s, R.id.tv_call);
		assertEquals("致电酒店：010-65128888 转 8001", call.getText().toString());
		// In "致电酒店：010-65128888 转 8001" the characters 17–19 are " 转 ", which is the white span,
		// end exclusive.
		assertEquals("17-20", Screens.span(call, R.color.text_white));
		// The confirm text says 转, while the dialled string separates the extension with a comma.
		assertEquals("010-65128888,8001", Screens.call(s, s.findViewById(R.id.layout_call), "确定拨打010-65128888转8001吗？"));
		// Opening the same Monday again is a second query this week, so the count goes from 1 to
		// 2.
		s = open(b, monday);
		assertEquals("3-4", Screens.span(Screens.tv(s, R.id.tv_date_des), R.color.text_red));
		assertTrue(Screens.text(s), Screens.text(s).contains("本周共2位新人查询当日，最后更新时间：1小时前\n"));

		s = open(b, first(Calendar.SUNDAY));
		assertEquals("可订(紧张)", Screens.tv(s, R.id.tv_booking_state).getText().toString());
		// In "可订(紧张)" offsets 2 to 6 cover "(紧张)", which is shown in gray.
		assertEquals("2-6", Screens.span(Screens.tv(s, R.id.tv_booking_state), R.color.text_gray_2));
		assertTrue(Screens.text(s), Screens.text(s).contains("本厅当日已有预订，档期紧张"));

		// Six taps on the right arrow move the calendar six months ahead.
		for (int i = 0; i < 6; i++) { // past the months the hotel keeps its schedule for
			b.findViewById(R.id.iv_right_arrow).performClick();
		}
		final View cal = b.findViewById(R.id.cp_calendar);
		Screens.waitFor(() -> Screens.day(cal, 1) != null);
		Screens.day(cal, 1).performClick();
		s = Screens.loaded(Screens.next(b, ScheduleDetailActivity.class));
		// The server's text keeps its "\r\n" inside, so it is matched exactly.
		assertTrue(Screens.text(s), Screens.text(s).contains("本店当日档期未及时更新,\r\n店家已收到您的更新提醒。\n"));
		// A day that is not updated shows neither a booking state nor the weekly count, but
		// recommendations stay.
		assertTrue(Screens.text(s), !Screens.text(s).contains("可订") && !Screens.text(s).contains("本周共"));
		assertEquals(View.VISIBLE, s.findViewById(R.id.lv_rec_list).getVisibility());
	}

	/** The first given weekday of this month. */
	private static Calendar first(int weekday) {
		// Keeps the current time of day and moves from the 1st forward at most six days, so the
		// result is always in this month.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		while (c.get(Calendar.DAY_OF_WEEK) != weekday) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return c;
	}

	/**
	 * Calendar cells appear only after the hall's schedule loads, so the cell is waited for before
	 * the tap.
	 */
	private static ScheduleDetailActivity open(BallRoomActivity b, Calendar day) throws Exception {
		final View cal = b.findViewById(R.id.cp_calendar);
		final int d = day.get(Calendar.DAY_OF_MONTH);
		Screens.waitFor(() -> Screens.day(cal, d) != null);
		Screens.day(cal, d).performClick();
		return Screens.loaded(Screens.next(b, ScheduleDetailActivity.class));
	}
}
