/*
 * Robolectric tests of the date filter on the hotel list. open taps the select button, idles the
 * main looper and returns the first showing dialog that holds calendar_view. The tests pick single
 * days, weekends or a whole month and press 确定, then check the title text, the date_array or month
 * key in sendMap, and the hotel count on screen. The click and screen helpers come from
 * HotelListTest.
 */
package main;

import static main.HotelListTest.click;
import static main.HotelListTest.screen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import support.AppRun;
import xlk.hotel.helper.beijing.R;

@RunWith(RobolectricTestRunner.class)
public class CalendarFilterTest {

	@After
	public void settle() throws Exception {
		AppRun.settle();
	}

	/** Taps 选择档期 and returns the calendar dialog once its days are drawn. */
	static View open(MainActivity a) {
		a.mainHelper.search_title_view.findViewById(R.id.select).performClick();
		// The 300 ms idle lets the dialog show before the shown dialogs are searched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Dialogs left over from earlier opens are skipped by isShowing.
			if (d.isShowing() && d.findViewById(R.id.calendar_view) != null) {
				return d.getWindow().getDecorView();
			}
		}
		throw new AssertionError("no calendar");
	}

	static String title(MainActivity a) {
		return ((android.widget.TextView) a.mainHelper.search_title_view.findViewById(R.id.select)).getText().toString();
	}

	/** Presses a button of the calendar and waits for the reload it starts. */
	static void press(final MainActivity a, View cal, String button) throws Exception {
		click(cal, button);
		// Waits until isGetData is false, meaning the reload has finished.
		AppRun.waitFor(() -> !a.isGetData);
	}

	@Test
	public void wholeMonthOrDays() throws Exception {
		AppRun.startServer();
		MainActivity a = AppRun.startList();
		View cal = open(a);
		Calendar next = Calendar.getInstance();
		// The day is set to 1 before adding a month, so a start on the 31st cannot roll past next
		// month.
		next.set(Calendar.DAY_OF_MONTH, 1);
		next.add(Calendar.MONTH, 1);
		cal.findViewById(R.id.right_arrow).performClick();
		// %tm pads the month to two digits, so the expected header looks like 2027年01月.
		assertEquals(String.format("%tY年%<tm月", next), AppRun.texts(cal.findViewById(R.id.month_show)).trim());

		// the first Saturday of next month: five-star 京华 has no hall free then
		while (next.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
			next.add(Calendar.DAY_OF_MONTH, 1);
		}
		// The search is limited to the grid, so the day number does not match other texts in the
		// dialog.
		click(cal.findViewById(R.id.calendar_view), String.valueOf(next.get(Calendar.DAY_OF_MONTH)));
		press(a, cal, "确定");
		assertFalse(cal.isShown());
		assertEquals(String.format("%tY年%<tm月%<td日", next), title(a));
		// A single day is sent as one yyyy-MM-dd string (%tF), not as a month.
		assertArrayEquals(new String[] {String.format("%tF", next)}, (String[]) a.sendMap.get("date_array"));
		String s = screen(a);
		assertTrue(s, s.contains("共3家") && !s.contains("京华国际大酒店"));

		// whole month
		cal = open(a);
		click(cal, "整月");
		press(a, cal, "确定");
		// The month key is the year followed by the unpadded month, for example 2027 and 1 give
		// "20271".
		String month = "" + next.get(Calendar.YEAR) + (next.get(Calendar.MONTH) + 1);
		assertEquals(month, a.sendMap.get("month"));
		assertNull(a.sendMap.get("date_array"));
		assertEquals(next.get(Calendar.YEAR) + "年" + (next.get(Calendar.MONTH) + 1) + "月", title(a));
		assertTrue(screen(a).contains("共4家"));

		// cancel keeps the choice; clear + ok drops it
		cal = open(a);
		click(cal, "清空");
		// After clearing, 取消 leaves the earlier month choice in sendMap.
		click(cal, "取消");
		assertEquals(month, a.sendMap.get("month"));
		cal = open(a);
		click(cal, "清空");
		press(a, cal, "确定");
		assertEquals("选择档期", title(a));
		assertNull(a.sendMap.get("month"));
		assertNull(a.sendMap.get("date_array"));
	}

	@Test
	public void monthAndDayTexts() throws Exception {
		AppRun.startServer();
		MainActivity a = AppRun.startList();
		View cal = open(a);
		Calendar now = Calendar.getInstance();
		// Number of arrow steps from the current month to January 2027. For example, from March of
		// the year before (MONTH = 2), the steps are 12 - 2 = 10 to the right; a negative count
		// steps left instead.
		int months = (2027 - now.get(Calendar.YEAR)) * 12 - now.get(Calendar.MONTH);
		for (int i = 0; i != months; i += months > 0 ? 1 : -1) {
			cal.findViewById(months > 0 ? R.id.right_arrow : R.id.left_arrow).performClick();
		}
		String days = AppRun.texts(cal.findViewById(R.id.calendar_view));
		// The grid texts list the weekday headers, then each day number followed by its lunar or
		// festival label.
		assertTrue(days, days.startsWith("日\n一\n二\n三\n四\n五\n六\n1\n元旦\n2\n廿五\n3\n廿六\n4\n廿七\n5\n小寒\n"));
		assertTrue(days, days.contains("\n8\n腊月\n") && days.contains("\n15\n腊八节\n") && days.contains("\n17\n初十\n")
				&& days.contains("\n20\n大寒\n") && days.contains("\n27\n二十\n") && days.endsWith("\n31\n廿四\n"));

		// a second tap unselects a day; further days add only their day
		View grid = cal.findViewById(R.id.calendar_view);
		// Tapping 2, 3, 2 leaves only 3 selected, and 20 is then added. The title shows the first
		// date in full and the later ones by day only.
		click(grid, "2");
		click(grid, "3");
		click(grid, "2");
		click(grid, "20");
		press(a, cal, "确定");
		assertEquals("2027年01月03日/20日", title(a));
		assertArrayEquals(new String[] {"2027-01-03", "2027-01-20"}, (String[]) a.sendMap.get("date_array"));

		cal = open(a);
		// 周末 selects every Saturday and Sunday of the shown month, as the expected title lists.
		click(cal, "周末");
		press(a, cal, "确定");
		assertEquals("2027年01月02日/03日/09日/10日/16日/17日/23日/24日/30日/31日", title(a));
		cal = open(a);
		click(cal, "整月");
		press(a, cal, "确定");
		assertEquals("2027年1月", title(a));
		assertEquals("20271", a.sendMap.get("month"));
	}
}
