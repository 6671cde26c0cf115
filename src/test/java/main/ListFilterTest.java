/*
 * Robolectric tests of the four title tabs of the hotel list, each of which opens a popup. tab
 * clicks a tab and returns the popup's texts, laid out at 480x3000. pick clicks a row, waits for
 * the reload, checks that the popup closed and returns the screen texts. filters checks the
 * sendMap keys and hotel counts that each choice produces. cityListKept15Days checks how the
 * stored city list and its expiry time in preferences are reused and refreshed.
 */
package main;

import static main.HotelListTest.click;
import static main.HotelListTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import commons.BizData;
import commons.PreferencesData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.AppRun;
import xlk.hotel.helper.beijing.R;

@RunWith(RobolectricTestRunner.class)
public class ListFilterTest {

	@After
	public void settle() throws Exception {
		AppRun.settle();
	}

	/** Opens tab i of the list title and returns the texts of its popup. */
	static String tab(MainActivity a, int i) {
		// In index order: area, price, table count and sort order.
		int[] ids = {R.id.title_linear_0, R.id.title_linear_1,
				R.id.title_linear_2, R.id.title_linear_3};
		a.mainHelper.search_title_view.findViewById(ids[i]).performClick();
		return popup();
	}

	static String popup() {
		// Reads the latest popup the application created, so a tab click must open a new one
		// before this is called.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		View v = p.getContentView();
		// The fixed tall height lays out every row, so every row's text is collected.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 3000);
		return AppRun.texts(v);
	}

	/** Picks a row of the open popup and waits for the reload; returns the screen. */
	static String pick(final MainActivity a, String row) throws Exception {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// click climbs to the nearest ancestor with a click listener, so the row's text is enough
		// to select it.
		click(p.getContentView(), row);
		AppRun.waitFor(() -> !a.isGetData);
		assertFalse(p.isShowing());
		return screen(a);
	}

	@Test
	public void filters() throws Exception {
		AppRun.startServer();
		MainActivity a = AppRun.startList();
		// tab 0 opens on "nearby" with its distances
		String s = tab(a, 0);
		assertTrue(s, s.startsWith("全部区域\n附近\n东城区\n西城区\n朝阳区\n"));
		assertTrue(s, s.contains("附近5公里\n500米\n1000米\n2000米\n3000米\n"));
		// Picking 1000米 sends miles "1000", and the tab label then reads 1000米.
		s = pick(a, "1000米");
		assertEquals("1000", a.sendMap.get("miles"));
		assertTrue(s, s.contains("1000米\n单桌价格\n桌数\n默认排序\n共1家\n") && s.contains("王府华庭酒店"));

		// district -> its business circles -> one circle
		tab(a, 0);
		// A district with business circles keeps the popup open, and popup() then lists the
		// districts followed by that district's circles.
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "朝阳区");
		s = popup();
		assertTrue(s, s.contains("朝阳区\n丰台区\n石景山区\n海淀区\n通州区\n大兴区\n国贸\n三里屯\n望京\n亚运村\n"));
		s = pick(a, "三里屯");
		// Choosing a circle drops miles and sends both the district code and the circle code.
		assertNull(a.sendMap.get("miles"));
		assertEquals("110105", a.sendMap.get("city_detail_code"));
		assertEquals("11010502", a.sendMap.get("circle"));
		assertTrue(s, s.contains("三里屯\n单桌价格\n桌数\n默认排序\n共1家\n") && s.contains("金台饭店"));

		// a district without circles is chosen at once
		tab(a, 0);
		// A district with no circles is applied straight away, with no circle key.
		s = pick(a, "通州区");
		assertEquals("110112", a.sendMap.get("city_detail_code"));
		assertNull(a.sendMap.get("circle"));
		assertTrue(s, s.contains("共1家") && s.contains("运河湾婚礼会馆"));

		// all areas clears the place keys
		tab(a, 0);
		s = pick(a, "全部区域");
		// 全部区域 removes both the district key and the distance key.
		assertFalse(a.sendMap.containsKey("city_detail_code") || a.sendMap.containsKey("miles"));
		assertTrue(s, s.contains("共12家"));

		// price, table count, order
		s = tab(a, 1);
		assertTrue(s, s.startsWith("不限\n3000元以下\n3000-5000元\n5000-8000元\n"));
		s = pick(a, "5000-8000元");
		// 不限 is row 0, so 5000-8000元, the fourth row, is sent as "3".
		assertEquals("3", a.sendMap.get("price"));
		assertTrue(s, s.contains("5000-8000元\n桌数\n默认排序\n共4家\n"));
		tab(a, 2);
		s = pick(a, "50桌以上");
		assertEquals("5", a.sendMap.get("table_num"));
		assertTrue(s, s.contains("50桌以上\n默认排序\n共3家\n"));
		s = tab(a, 3);
		assertEquals("默认排序\n距离最近\n人气最高\n", s);
		s = pick(a, "人气最高");
		assertEquals("zhushou_hit", a.sendMap.get("order"));
		// (?s) lets . match newlines, so the pattern checks only the order of the three hotel
		// names.
		assertTrue(s, s.matches("(?s).*京华国际大酒店.*王府华庭酒店.*金融街丽景酒店.*"));
		tab(a, 3);
		s = pick(a, "距离最近");
		assertEquals("zhushou_position", a.sendMap.get("order"));
		assertTrue(s, s.matches("(?s).*王府华庭酒店.*京华国际大酒店.*金融街丽景酒店.*"));

		// nothing left: the empty text
		tab(a, 1);
		s = pick(a, "12000元以上");
		assertTrue(s, s.contains("暂无符合条件的酒店"));
	}

	@Test
	public void cityListKept15Days() throws Exception {
		AppRun.startServer();
		final MainActivity a = AppRun.startList();
		// One day in milliseconds.
		long day = 24 * 3600 * 1000L;
		long until = PreferencesData.getCityListTime(a) - System.currentTimeMillis();
		// After startup, the city list expires about 15 days from now, with up to 60 s allowed for
		// the time elapsed.
		assertTrue(until > 15 * day - 60000 && until <= 15 * day);

		// no list stored: tab 0 fetches it, then opens
		BizData.setCityListJson(a, "");
		PreferencesData.setCityListTime(a, 0);
		a.mainHelper.search_title_view.findViewById(R.id.title_linear_0).performClick();
		// The fetch runs before the popup appears, so the test waits for it.
		AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		assertTrue(popup().contains("朝阳区"));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

		// a stored list is kept until it expires, then fetched again with each load
		BizData.setCityListJson(a, "[]");
		// With a day still to go, a reload keeps the stored "[]" untouched.
		PreferencesData.setCityListTime(a, System.currentTimeMillis() + day);
		HotelListTest.pull(a.mListView, 600);
		AppRun.waitFor(() -> !a.isGetData);
		assertEquals("[]", BizData.getCityListJson(a));
		// Once the time has passed, the next reload fetches the list again and moves the expiry
		// about 15 days ahead.
		PreferencesData.setCityListTime(a, System.currentTimeMillis() - 1);
		HotelListTest.pull(a.mListView, 600);
		AppRun.waitFor(() -> !a.isGetData);
		assertTrue(BizData.getCityListJson(a).contains("朝阳区"));
		assertTrue(PreferencesData.getCityListTime(a) - System.currentTimeMillis() > 15 * day - 60000);
	}
}
