/*
 * Tests the banquet hall screen under Robolectric, reached from the list and the hotel detail
 * through the Screens helpers against the AppRun server. Three tests read hall facts, coloured
 * spans, where taps lead, follow state and the month schedule. The last builds a CalendarPage
 * alone to check that cells are recoloured for each month. assertMonth and assertPlain check every
 * day's background for the shown month, first waiting for its cells.
 */
package scheduledetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Calendar;

import main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.AppRun;
import view.CalendarPage;
import xlk.hotel.helper.beijing.R;

@RunWith(RobolectricTestRunner.class)
public class BallRoomTest {

	@After
	public void settle() throws Exception {
		AppRun.settle();
	}

	/** A hall row opens the hall: facts, fees, tags, other halls, the month schedule and where each part leads. */
	@Test
	public void hallDetailAndSchedule() throws Exception {
		MainActivity main = Screens.list(1);
		BallRoomActivity b = Screens.hall(Screens.hotel(main, "108"), 0);
		final BallRoomActivity hall = b;
		Screens.waitFor(() -> Screens.text(hall).contains("最后更新时间")); // it comes with the month's reply
		String shown = Screens.text(b);
		assertTrue(shown, shown.startsWith("华庭大宴会厅\n五星级\n1/3\n¥6588/桌\n容纳25-60桌\n宫廷风格\n无柱\nLED大屏\n宴会厅信息\n"
				+ "面　积：1300平米\n层　高：9米\n楼　层：2层\n桌　型：圆桌\n"));
		assertTrue(shown, shown.contains("开瓶费：150元/瓶\n入场费：免收\n服务费：15%\n场地费：免收\n北京市东城区王府井大街88号\n"
				+ "东城区 王府井 距离790米\n档期查询\n"));
		assertTrue(shown, shown.contains("最后更新时间：1小时前\n刷新\n其他宴会厅\n共有3个宴会厅\n¥5288/桌\n12-28桌\n 紫禁厅\n"));
		// Screens.span gives the coloured range as start-end with the end excluded: ¥6588 is the
		// first five characters of the price, and 2-3 is the count digit in 共有3个宴会厅.
		assertEquals("0-5", Screens.span(Screens.tv(b, R.id.tv_table_price), R.color.text_red));
		assertEquals("2-3", Screens.span(Screens.tv(b, R.id.tv_banquet_hall_num), R.color.text_red));
		// In the call text the five-character label and the twelve-character number put " 转 " at
		// 17-20.
		assertEquals("17-20", Screens.span(Screens.tv(b, R.id.tv_call), R.color.text_white));
		// The dialled number joins the extension with a comma, while the confirm prompt shows 转.
		assertEquals("010-65128888,8001", Screens.call(b, b.findViewById(R.id.v_next), "确定拨打010-65128888转8001吗？"));

		Calendar now = Calendar.getInstance();
		// Calendar months are zero-based, hence the +1 to match the month shown as text.
		assertMonth(b, now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
		b.findViewById(R.id.iv_right_arrow).performClick();
		now.add(Calendar.MONTH, 1);
		assertMonth(b, now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
		b.findViewById(R.id.iv_left_arrow).performClick();
		now.add(Calendar.MONTH, -1);
		assertMonth(b, now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
		b.findViewById(R.id.tv_current_date).performClick(); // month picker: next year, January
		Dialog picker = ShadowDialog.getLatestDialog();
		picker.findViewById(R.id.year_arrow_down).performClick();
		picker.findViewById(R.id.right_button).performClick();
		// Waits for the picked month's first day cell before reading its title.
		Screens.waitFor(() -> Screens.day(hall.findViewById(R.id.cp_calendar), 1) != null);
		assertEquals((now.get(Calendar.YEAR) + 1) + "年1月", Screens.tv(b, R.id.tv_current_date).getText().toString());

		Screens.day(b.findViewById(R.id.cp_calendar), 9).performClick();
		Intent day = shadowOf(b).getNextStartedActivity();
		assertEquals(ScheduleDetailActivity.class.getName(), day.getComponent().getClassName());
		assertEquals("10801|108", day.getStringExtra("KEY_GID") + "|" + day.getStringExtra("KEY_SID"));
		b.findViewById(R.id.tv_hotel_photo_wall).performClick();
		assertEquals(3, ((java.util.List<?>) shadowOf(b).getNextStartedActivity().getSerializableExtra("KEY_PHOTO_WALL_LIST")).size());
		b.findViewById(R.id.v_address).performClick();
		assertEquals("华庭大宴会厅", shadowOf(b).getNextStartedActivity().getStringExtra("KEY_SNAME"));
		b.findViewById(R.id.tv_banquet_hall_num).performClick();
		assertEquals("108", shadowOf(b).getNextStartedActivity().getStringExtra("KEY_SID"));

		b.findViewById(R.id.tv_follow).performClick(); // logged out: the phone check first
		Intent register = shadowOf(b).getNextStartedActivityForResult().intent;
		shadowOf(b).receiveResult(register, Activity.RESULT_CANCELED, null); // given up: a new tap asks the same
		b.findViewById(R.id.tv_follow).performClick();
		register = shadowOf(b).getNextStartedActivityForResult().intent;
		assertEquals("1|10801|108|1", register.getIntExtra(RegisterActivity.KEY_FROM, 0) + "|" + register.getStringExtra("KEY_GID")
				+ "|" + register.getStringExtra("KEY_SID") + "|" + register.getStringExtra(RegisterActivity.KEY_NOTICE_STATE));
		Screens.login(main, "13800138000");
		// Now logged in, the same tap follows at once without the phone check.
		b.findViewById(R.id.tv_follow).performClick();
		Screens.waitFor(() -> "关注成功，档期有变会通知您".equals(ShadowToast.getTextOfLatestToast()));
		BallRoomActivity other = Screens.hall(b, 0); // another hall replaces this screen
		assertTrue(b.isFinishing());
		assertEquals("紫禁厅|关注", Screens.tv(other, R.id.title_text).getText() + "|" + Screens.tv(other, R.id.tv_follow).getText());
		b = Screens.hall(other, 0);
		// Returning to the first hall shows 取消关注, so the follow outlives the screen it was made
		// on.
		assertEquals("华庭大宴会厅|取消关注", Screens.tv(b, R.id.title_text).getText() + "|" + Screens.tv(b, R.id.tv_follow).getText());
	}

	/** The month key "y-m" (unpadded) reads back each known month; a month past them, or no reply, shows no colours. */
	@Test
	public void scheduleMonthsAndMissingMonth() throws Exception {
		final BallRoomActivity b = Screens.hall(Screens.hotel(Screens.list(1), "101"), 0);
		// This hotel's reply carries its own update age, which marks its schedule as arrived.
		Screens.waitFor(() -> Screens.text(b).contains("最后更新时间：2小时前"));
		Calendar month = Calendar.getInstance();
		// Six months from the current one each have data, with the 18th full on top of the weekly
		// pattern; the month reached after the loop has none.
		for (int i = 0; i < 6; i++) {
			assertMonth(b, month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1, 18);
			b.findViewById(R.id.iv_right_arrow).performClick();
			month.add(Calendar.MONTH, 1);
		}
		assertPlain(b, month);
		// Going back from the empty month shows the colours again.
		b.findViewById(R.id.iv_left_arrow).performClick();
		month.add(Calendar.MONTH, -1);
		assertMonth(b, month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1, 18);
		AppRun.server.stop();
		// With the server stopped, refresh fails with a toast and the shown month loses its
		// colours instead of keeping the old ones.
		b.findViewById(R.id.tv_refresh).performClick();
		Screens.waitFor(() -> "获取档期数据，请稍候重试！".equals(ShadowToast.getTextOfLatestToast()));
		assertPlain(b, month);
	}

	/** Prices and capacities: 面议 and a hall counted in people, in the hotel's hall rows and on the hall itself. */
	@Test
	public void priceAndCapacityTexts() throws Exception {
		HotelDetailActivity d = Screens.hotel(Screens.list(1), "101");
		View row = ((ViewGroup) d.findViewById(R.id.layout_banquet_hall)).getChildAt(2);
		assertEquals("¥面议\n100-300人\n 花园草坪\n 西式（2000平米）\n", AppRun.texts(row));
		assertEquals("0-3", Screens.span((TextView) row.findViewById(R.id.tv_table_price), R.color.text_red));
		// 0-7 covers 100-300 and leaves 人 out of the grey style.
		assertEquals("0-7", Screens.span((TextView) row.findViewById(R.id.tv_table_num), R.color.text_gray_2));
		BallRoomActivity b = Screens.hall(d, 2);
		String shown = Screens.text(b);
		assertTrue(shown, shown.startsWith("花园草坪\n五星级\n1/3\n¥面议\n容纳100-300人\n"));
		assertTrue(shown, shown.contains("面　积：2000平米\n层　高：-\n楼　层：1层\n"));
		assertEquals("0-3", Screens.span(Screens.tv(b, R.id.tv_table_price), R.color.text_red));
		// This hall has no schedule, so the empty layout takes the calendar's place.
		assertEquals(View.VISIBLE, b.findViewById(R.id.layout_schedule_empty).getVisibility());
		assertEquals(View.GONE, b.findViewById(R.id.layout_schedule).getVisibility());
		assertTrue(shown, shown.contains("共有3个宴会厅\n¥6888/桌\n20-60桌\n 金色大厅\n"));
	}

	/** Cells are filled again for each month: a festival's colour does not stay on the day that takes its cell. */
	@Test
	public void calendarCellsTakeTheirOwnColours() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		CalendarPage page = new CalendarPage(a);
		a.setContentView(page);
		Calendar month = Calendar.getInstance();
		// Set on the first, so showDays lays out January from its first day.
		month.set(2026, Calendar.JANUARY, 1);
		page.setCalendar(month);
		page.showDays();
		assertEquals(a.getResources().getColor(R.color.color_calendar_festival), lunarColour(page, 1)); // 元旦, a Thursday
		month.set(2026, Calendar.FEBRUARY, 1);
		page.setCalendar(month);
		page.showDays();
		// February begins on a Sunday, putting the 5th, a Thursday, in the first-row cell that
		// held January 1st; it must show plain grey, not the festival colour left from before.
		assertEquals(a.getResources().getColor(R.color.text_gray_1), lunarColour(page, 5)); // in the cell of January 1st
	}

	private static int lunarColour(View calendar, int day) {
		// Reads the current text colour of the lunar label inside that day's cell.
		return ((TextView) Screens.day(calendar, day).findViewById(R.id.tv_cell_lunar)).getCurrentTextColor();
	}

	/** Waits for the month and checks its colours: Saturday (and the extra days) full, Sunday busy, else free. */
	private static void assertMonth(BallRoomActivity b, int year, int month, Integer... fullDays) throws Exception {
		final View cal = b.findViewById(R.id.cp_calendar);
		// Day 1 present means the month's cells are built, and the loading text gone means the
		// schedule has been applied.
		Screens.waitFor(() -> Screens.day(cal, 1) != null && !Screens.text(b).contains("数据加载中"));
		assertEquals(year + "年" + month + "月", Screens.tv(b, R.id.tv_current_date).getText().toString());
		Calendar c = Calendar.getInstance();
		// The month argument is 1-based and Calendar's is 0-based, hence month - 1.
		c.set(year, month - 1, 1);
		for (int day = 1; day <= c.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
			c.set(Calendar.DAY_OF_MONTH, day);
			int weekday = c.get(Calendar.DAY_OF_WEEK);
			// fullDays is an Integer array, so Arrays.asList yields one element per day and
			// contains matches the boxed day. A Saturday is always full, a listed day is full
			// whatever its weekday, and an unlisted Sunday is busy; for example, a listed 18th
			// that falls on a Wednesday expects full.
			int expected = weekday == Calendar.SATURDAY || Arrays.asList(fullDays).contains(day) ? R.drawable.calendar_full_bg
					: weekday == Calendar.SUNDAY ? R.drawable.calendar_busy_bg : R.drawable.calendar_free_bg;
			// The message names the failing day as year-month-day.
			assertEquals(year + "-" + month + "-" + day, expected, Screens.bg(Screens.day(cal, day)));
		}
	}

	private static void assertPlain(BallRoomActivity b, Calendar month) throws Exception {
		final View cal = b.findViewById(R.id.cp_calendar);
		Screens.waitFor(() -> Screens.day(cal, 1) != null);
		assertEquals(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月",
				Screens.tv(b, R.id.tv_current_date).getText().toString());
		for (int day = 1; day <= month.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
			// A day without schedule data keeps the plain list selector background.
			assertEquals(R.drawable.listitem_selector, Screens.bg(Screens.day(cal, day)));
		}
	}
}
