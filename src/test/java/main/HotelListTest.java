package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import commons.PreferencesData;
import commons.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import network.HttpWork;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.AppRun;

@RunWith(RobolectricTestRunner.class)
public class HotelListTest {

	@After
	public void settle() throws Exception {
		AppRun.settle();
	}

	/** Lays the screen out tall enough for every row and returns its texts. */
	static String screen(android.app.Activity a) {
		// A 6000px height lets the list build a view for every row, so rows off a normal screen
		// still appear in the texts.
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 6000);
		return AppRun.texts(root);
	}

	/** Clicks the nearest clickable view holding the shown text. */
	static void click(View root, String text) {
		View v = find(root, text);
		// Climb from the text to the nearest ancestor that has a click listener.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	static View find(View v, String text) {
		// Hidden subtrees are skipped whole, so a GONE or INVISIBLE copy of the text is never
		// matched.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** A finger drag on the list by dy pixels (positive = pull down). */
	static void pull(View list, int dy) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		// Ten moves of dy / 10 each; dy 600 gives 60px steps. XListView divides each step by 1.8
		// and truncates, so 33px per step and about 330px in total.
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 300 + dy * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
	}

	static int count(String s, String part) {
		// A limit of -1 keeps trailing empty strings, so a match at the very end is counted:
		// "a-b-" split on "-" gives 3 pieces, which is 2 matches. part is a regex.
		return s.split(part, -1).length - 1;
	}

	/** A pull before the first location fix loads the list as well. */
	@Test
	public void pullBeforeTheFirstFix() throws Exception {
		AppRun.startServer();
		// create() only, so no location fix has arrived before the pull.
		final MainActivity a = Robolectric.buildActivity(MainActivity.class).create().get();
		a.onRefresh();
		AppRun.waitFor(() -> a.mListView.getAdapter() != null);
	}

	@Test
	public void hotelList() throws Exception {
		AppRun.startServer();
		final MainActivity a = AppRun.startList();
		String s = screen(a);
		// first load in Beijing: 5 km around Dongdan
		assertEquals("5000", a.sendMap.get("miles"));
		assertTrue(s.contains("共4家"));
		assertTrue(s.contains("王府华庭酒店\n五星级\n东城区 王府井\n") && s.contains("790m"));
		assertTrue(s.contains("3.5km\n京华国际大酒店"));
		assertTrue(s.contains("¥6888/桌\n60桌\n金色大厅"));
		assertEquals(2, count(s, "查看其他1个宴会厅"));
		click(a.getWindow().getDecorView(), "查看其他1个宴会厅");
		s = screen(a);
		assertTrue(s.contains("¥面议/桌\n300人\n花园草坪"));
		assertEquals(1, count(s, "查看其他1个宴会厅"));

		// pull down on page 1 loads page 1 again
		pull(a.mListView, 600);
		// Wait for the reload the pull started before checking the page.
		AppRun.waitFor(() -> !a.isGetData);
		assertEquals(4, a.getAdapter().getCount());
		assertEquals("1", a.sendMap.get("last_page"));

		// start_app was reported once (this reply counts the second), the update dialog showed
		assertEquals("2", SystemUtils.ParseJson(HttpWork.getInstance(a).startApp(), "start_count"));
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(AppRun.texts(update.getWindow().getDecorView()).contains("发现新版本 1.1.0"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), PreferencesData.getUpdateTime(a));
		update.dismiss();

		// server down: error view; back up: refresh shows the list again
		AppRun.server.stop();
		// With the server stopped, this pull's load fails.
		pull(a.mListView, 600);
		AppRun.waitFor(() -> screen(a).contains("网络不给力\n刷新"));
		AppRun.startServer();
		click(a.getWindow().getDecorView(), "刷新");
		AppRun.waitFor(() -> !a.isGetData);
		s = screen(a);
		assertFalse(s.contains("网络不给力"));
		assertEquals(4, a.getAdapter().getCount());

		// a page shorter than 50 is the last: pulling up asks for nothing
		pull(a.mListView, -600);
		AppRun.waitFor(() -> !a.isGetData);
		assertEquals("1", a.sendMap.get("last_page"));
		assertEquals(4, a.getAdapter().getCount());

		// back twice exits
		a.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void firstLoadRules() throws Exception {
		AppRun.startServer();
		// no fix: no position is sent, so the radius is not applied and no distance shows
		System.clearProperty("location.latitude");
		MainActivity a = AppRun.startList();
		String s = screen(a);
		assertTrue(s.contains("共12家"));
		assertFalse(s.contains("km\n") || s.contains("m\n"));
		// The update dialog from this first start is shown once.
		AppRun.waitFor(() -> ShadowDialog.getShownDialogs().size() == 1);

		// outside Beijing: told so, Beijing's whole list, tab 0 all areas; the update check ran today already
		AppRun.startServer();
		System.setProperty("location.city", "上海市");
		try {
			a = AppRun.startList();
			assertEquals("您不在北京，已为您显示北京的酒店", ShadowToast.getTextOfLatestToast());
			assertFalse(a.sendMap.containsKey("miles"));
			s = screen(a);
			assertTrue(s.contains("全部区域\n单桌价格\n桌数\n默认排序\n共12家"));
			assertEquals(1, ShadowDialog.getShownDialogs().size());
		} finally {
			// Put the static flag back so later tests in the same JVM start in Beijing.
			commons.Value.isBeijing = true;
		}
	}
}
