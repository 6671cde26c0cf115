/*
 * Follows a hall and a hotel, then checks the two-page favorites screen: its tabs, each page's
 * rows, opening and dialling from a row, and unfollowing through a confirm dialog. Pages are found
 * through the fragment tags the pager gives them, and their text is read from each fragment's
 * view. Later parts check that follow changes made on a hotel screen reload a page through a
 * broadcast, also after a recreate. They also check that screens destroyed while their requests
 * hang can be torn down.
 */
package userInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;

import main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import scheduledetails.HotelDetailActivity;
import scheduledetails.RegisterActivity;
import scheduledetails.RegisterTest;
import support.AppRun;
import xlk.hotel.helper.beijing.R;

/** The followed halls and hotels. */
@RunWith(RobolectricTestRunner.class)
public class MyFavoritesTest {

	@After
	public void settle() throws Exception {
		AppRun.settle();
	}

	@Test
	public void hallsAndHotelsFollowOpenCallUnfollow() throws Exception {
		AppRun.startServer();
		MainActivity main = AppRun.startList();
		// logged out, following 金色大厅 on its hall screen registers and follows
		Intent follow = new Intent(main, RegisterActivity.class).putExtra(RegisterActivity.KEY_FROM, RegisterActivity.NOTICE_ME)
				.putExtra("KEY_SID", "101").putExtra("KEY_GID", "10101").putExtra("KEY_GNAME", "金色大厅")
				.putExtra(RegisterActivity.KEY_NOTICE_STATE, "1");
		// Registering from NOTICE_ME with a notice state also follows the hall named by KEY_SID
		// and KEY_GID, which the hall page then lists.
		RegisterTest.register(Robolectric.buildActivity(RegisterActivity.class, follow).setup().get(), "13700137000");

		MyFavorites fav = open();
		TextView tab0 = (TextView) fav.findViewById(R.id.tab_0), tab1 = (TextView) fav.findViewById(R.id.tab_1);
		// Title and tab texts are joined so that one assertion covers the header.
		assertEquals("我的收藏\n宴会厅\n酒店\n", AppRun.texts(fav.findViewById(R.id.main_title)) + AppRun.texts((View) tab0.getParent()));
		assertEquals("金色大厅\n五星级  1200平米 西式\n¥6888/桌\n起订20桌  最大60桌\n取消关注\n拨打电话\n", texts(fav, 0));
		// The hotel page shows an empty message until a hotel is followed.
		assertEquals("暂无关注的酒店\n", texts(fav, 1));
		tab1.performClick();
		// The tapped tab moves the pager and turns red, while the other tab turns gray.
		assertEquals(1, ((ViewPager) fav.findViewById(R.id.view_pager)).getCurrentItem());
		assertEquals(fav.getResources().getColor(R.color.text_red), tab1.getCurrentTextColor());
		assertEquals(fav.getResources().getColor(R.color.text_gray_2), tab0.getCurrentTextColor());

		// logged in, following a hotel on its detail screen reloads the hotel page (broadcast)
		RegisterTest.openHotel(new Intent(main, HotelDetailActivity.class).putExtra("KEY_SID", "108")).findViewById(R.id.tv_follow).performClick();
		// The follow is made on another screen, so only the broadcast can reload page 1; the test
		// waits for the new row.
		AppRun.waitFor(() -> texts(fav, 1).startsWith("王府华庭酒店\n五星级  东城区 王府井  共3厅\n¥3988-6588/桌\n最大60桌\n"));
		// The first row of the hotel page: tapping the item opens the hotel's detail, and the
		// phone icon starts a dial intent with its number.
		View row = row(fav, 1);
		row.findViewById(R.id.layout_item).performClick();
		Intent next = shadowOf(fav).getNextStartedActivity();
		assertEquals(HotelDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("108", next.getStringExtra("KEY_SID"));
		row.findViewById(R.id.call_tel).performClick();
		next = shadowOf(fav).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, next.getAction());
		assertEquals("tel:010-65128888,8001", next.getDataString());

		row = row(fav, 0);
		row.findViewById(R.id.layout_item).performClick();
		next = shadowOf(fav).getNextStartedActivity();
		assertEquals("scheduledetails.BallRoomActivity", next.getComponent().getClassName());
		assertEquals("10101", next.getStringExtra("KEY_GID"));
		// The hall row's favorite icon asks for confirmation before unfollowing.
		row.findViewById(R.id.favorite).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("提示\n确定取消收藏吗？\n取消\n确定\n", AppRun.texts(dialog.getWindow().getDecorView()));
		RegisterTest.toast("操作成功", dialog.findViewById(R.id.right_button));
		// Right after the confirmed unfollow, the hall page shows no text at all.
		assertEquals("", texts(fav, 0));
		// the server dropped the hall, kept the hotel
		MyFavorites again = open();
		// A freshly opened screen shows what the server now holds.
		assertEquals("暂无关注的宴会厅\n", texts(again, 0));
		assertEquals("王府华庭酒店\n", texts(again, 1).substring(0, 7));

		// turned, then an unfollow: the broadcast reloads the page the pager shows
		MyFavorites turned = Robolectric.buildActivity(MyFavorites.class, again.getIntent()).setup().recreate().get();
		// The recreated instance must receive the reloads on its own pages.
		AppRun.waitFor(() -> texts(turned, 1).startsWith("王府华庭酒店"));
		View followHotel = RegisterTest.openHotel(new Intent(main, HotelDetailActivity.class).putExtra("KEY_SID", "108")).findViewById(R.id.tv_follow);
		// The first tap on the hotel's follow button unfollows it, and the second follows it
		// again; each change reloads page 1.
		followHotel.performClick();
		AppRun.waitFor(() -> texts(turned, 1).contains("暂无关注的酒店"));
		followHotel.performClick();
		AppRun.waitFor(() -> texts(turned, 1).startsWith("王府华庭酒店"));

		// left before the replies come (the network gives up later): a cancel and a load, both dropped
		ActivityController<MyFavorites> leaving = Robolectric.buildActivity(MyFavorites.class, again.getIntent()).setup();
		// The first load must finish before the network is cut, so only the cancel is left waiting
		// on this screen.
		AppRun.waitFor(() -> texts(leaving.get(), 1).startsWith("王府华庭酒店"));
		AppRun.server.stop();
		// Backlog 5 on a free loopback port; nothing accepts from it, so requests sent through it
		// wait until the network gives up.
		ServerSocket hold = new ServerSocket(0, 5, InetAddress.getLoopbackAddress()); // takes no request
		// Routing HTTP through that port as a proxy keeps the cancel and the load below without
		// replies.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(hold.getLocalPort()));
		row(leaving.get(), 1).findViewById(R.id.favorite).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
		// Destroyed with the cancel request still waiting, so its reply can only come after the
		// screen is gone.
		leaving.pause().stop().destroy();
		// The same for a screen destroyed while its first load is still waiting.
		Robolectric.buildActivity(MyFavorites.class, again.getIntent()).setup().pause().stop().destroy();
		hold.close();
		// Cleared so that later tests reach the server directly.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		AppRun.settle();
	}

	private static MyFavorites open() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFavorites.class).putExtra("title", "我的收藏");
		MyFavorites fav = Robolectric.buildActivity(MyFavorites.class, intent).setup().get();
		// Both pages must have text, either rows or an empty message, before the test reads them.
		AppRun.waitFor(() -> texts(fav, 0).length() > 0 && texts(fav, 1).length() > 0);
		return fav;
	}

	private static View row(MyFavorites fav, int page) {
		// getView builds a fresh first row from the adapter, carrying the click listeners the
		// adapter sets on it.
		ListView list = (ListView) page(fav, page).getView().findViewById(R.id.list_view);
		return list.getAdapter().getView(0, null, list);
	}

	private static Fragment page(MyFavorites fav, int page) {
		// FragmentPagerAdapter tags each page as android:switcher, the pager's id and the
		// position, so page 0 holds the halls and page 1 the hotels.
		return fav.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + page);
	}

	private static String texts(MyFavorites fav, int page) {
		Fragment f = page(fav, page);
		// Empty while the page fragment or its view does not exist yet, so waits can poll before
		// the pager has built it.
		return f == null || f.getView() == null ? "" : AppRun.texts(f.getView());
	}
}
