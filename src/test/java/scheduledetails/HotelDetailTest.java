/*
 * Tests the hotel detail screen under Robolectric, opened from the list through the Screens
 * helpers against the AppRun server. It checks the shown fields and coloured spans, where each tap
 * leads, opening without a location fix, and following. Follow state goes through the server, and
 * a tap made while logged out is routed to RegisterActivity for a result first.
 */
package scheduledetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import xlk.hotel.helper.beijing.R;
import support.AppRun;

@RunWith(RobolectricTestRunner.class)
public class HotelDetailTest {

	@After
	public void settle() throws Exception {
		AppRun.settle();
	}

	/** A list row opens the hotel; fields, tags, halls, photos and phone show, and each part leads on. */
	@Test
	public void hotelDetailAndWhereItLeads() throws Exception {
		HotelDetailActivity d = Screens.hotel(Screens.list(1), "108");
		String shown = Screens.text(d);
		assertTrue(shown, shown.startsWith("王府华庭酒店\n五星级\n1/5\n¥3988-6588/桌\n 共3个厅,最多60桌\n"
				+ "五星级\n王府井\n宫廷风格\n北京市东城区王府井大街88号\n东城区 王府井 距离790米\n宴会厅\n"
				+ "¥6588/桌\n25-60桌\n 华庭大宴会厅\n 中式（1300平米/9米高）\n¥5288/桌\n12-28桌\n 紫禁厅\n"));
		assertEquals(3, ((ViewGroup) d.findViewById(R.id.flow_layout)).getChildCount());
		// 0-10 covers the ten characters of the price range, ending before /桌.
		assertEquals("0-10", Screens.span(Screens.tv(d, R.id.tv_table_price), R.color.text_red));
		// phone with an extension: only " 转 " takes the white style
		assertEquals("致电酒店：010-65128888 转 8001", Screens.tv(d, R.id.tv_call).getText().toString());
		assertEquals("17-20", Screens.span(Screens.tv(d, R.id.tv_call), R.color.text_white));

		((ViewPager) d.findViewById(R.id.vp_photo_wall)).setCurrentItem(2);
		// The counter is one-based, so page index 2 shows as 3.
		assertEquals("3/5", Screens.tv(d, R.id.tv_hotel_photo_wall).getText().toString());
		Screens.tv(d, R.id.tv_hotel_photo_wall).performClick();
		assertEquals(HotelPhotoWallActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		d.findViewById(R.id.v_address).performClick();
		Intent map = shadowOf(d).getNextStartedActivity();
		// The map receives the hotel's latitude as a double extra.
		assertEquals(39.9142, map.getDoubleExtra(MapActivity.KEY_LATITUDE, 0), 1e-9);
		((ViewGroup) d.findViewById(R.id.layout_banquet_hall)).getChildAt(1).performClick();
		// Hall rows follow hall order; index 1 is the second hall.
		assertEquals("10802", shadowOf(d).getNextStartedActivity().getStringExtra(BallRoomActivity.KEY_GID));
		assertEquals("010-65128888,8001", Screens.call(d, d.findViewById(R.id.v_next), "确定拨打010-65128888转8001吗？"));

		// logged out: follow and cash back go to the phone check first
		d.findViewById(R.id.tv_follow).performClick();
		Intent register = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
		assertEquals(RegisterActivity.NOTICE_ME, register.getIntExtra(RegisterActivity.KEY_FROM, 0));
		shadowOf(d).receiveResult(register, Activity.RESULT_CANCELED, null); // given up: a new tap asks the same
		d.findViewById(R.id.tv_follow).performClick();
		register = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals("108|王府华庭酒店|1", register.getStringExtra("KEY_SID") + "|" + register.getStringExtra("KEY_SNAME")
				+ "|" + register.getStringExtra(RegisterActivity.KEY_NOTICE_STATE));
		// On result code 1001 the button flips to 取消关注 without another tap.
		shadowOf(d).receiveResult(register, 1001, null);
		assertEquals("取消关注", Screens.tv(d, R.id.tv_follow).getText().toString());
		d.findViewById(R.id.iv_cash_back).performClick();
		assertEquals(RegisterActivity.CASH_BACK_LIST, shadowOf(d).getNextStartedActivity().getIntExtra(RegisterActivity.KEY_FROM, 0));
	}

	/** A phone without a location fix: the list and the hotel still open. */
	@Test
	public void opensWithoutALocationFix() throws Exception {
		AppRun.startServer();
		// With both properties cleared before the list starts, the app has no location and must
		// still load the list and the hotel.
		System.clearProperty("location.latitude");
		System.clearProperty("location.longitude");
		assertTrue(Screens.text(Screens.hotel(AppRun.startList(), "101")).startsWith("京华国际大酒店\n"));
	}

	/** Follow, unfollow (the server keeps it: a reopened detail shows it), and the revert when the server refuses. */
	@Test
	public void followToggleAndRevertOnFailure() throws Exception {
		MainActivity main = Screens.list(1);
		Screens.login(main, "13800138000");
		HotelDetailActivity d = Screens.hotel(main, "101");
		d.findViewById(R.id.tv_follow).performClick();
		Screens.waitFor(() -> "关注成功，档期有变会通知您".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("取消关注", Screens.tv(d, R.id.tv_follow).getText().toString());

		// A freshly opened detail shows the follow state the server now holds.
		final HotelDetailActivity again = Screens.hotel(main, "101");
		assertEquals("取消关注", Screens.tv(again, R.id.tv_follow).getText().toString());
		again.findViewById(R.id.tv_follow).performClick();
		Screens.waitFor(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("关注", Screens.tv(again, R.id.tv_follow).getText().toString());

		commons.PreferencesData.setUid(main, "99999"); // a uid the server does not know
		again.findViewById(R.id.tv_follow).performClick();
		// The button flips before the reply arrives; the refused reply then brings the 操作失败 toast
		// and turns it back.
		assertEquals("取消关注", Screens.tv(again, R.id.tv_follow).getText().toString());
		Screens.waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("关注", Screens.tv(again, R.id.tv_follow).getText().toString());

		// Logged in, cash back goes straight to the list instead of the phone check.
		again.findViewById(R.id.iv_cash_back).performClick();
		assertEquals("userInfo.CashStatusList", shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
