/*
 * Opens the personal page from the list title's menu and checks its three rows: each row's text,
 * the screen it starts and the title extra it passes. Logged out, the favorites row starts the
 * phone check for a result and opens the favorites only once that result returns. Once logged in,
 * it opens them directly.
 */
package userInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import commons.PreferencesData;

import main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import scheduledetails.RegisterActivity;
import scheduledetails.RegisterTest;
import support.AppRun;
import xlk.hotel.helper.beijing.R;

/** 我的 in the list title opens the page with favorites, about and feedback. */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {

	@After
	public void settle() throws Exception {
		AppRun.settle();
	}

	@Test
	public void rowsOpenTheirScreensFavoritesAfterRegistering() throws Exception {
		AppRun.startServer();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.my_menu).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MyPage.class.getName(), intent.getComponent().getClassName());
		MyPage page = Robolectric.buildActivity(MyPage.class, intent).setup().get();
		ListView list = (ListView) page.findViewById(R.id.list_view);
		assertEquals("我的\n", AppRun.texts(page.findViewById(R.id.main_title)));
		assertEquals(3, list.getAdapter().getCount());
		String[] screens = {"scheduledetails.RegisterActivity", "userInfo.About", "userInfo.FeedbackActivity"};
		String[] titles = {"我的收藏", "关于我们", "意见反馈"};
		// Rows are built from the adapter and tapped one at a time; getNextStartedActivity takes
		// each started intent off the queue, so each check sees the next start.
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(titles[i] + "\n", AppRun.texts(row));
			row.performClick();
			Intent next = shadowOf(page).getNextStartedActivity();
			assertEquals(screens[i], next.getComponent().getClassName());
			assertEquals(titles[i], next.getStringExtra("title"));
		}

		// favorites, logged out: the phone check first (for a result), then the favorites
		list.getAdapter().getView(0, null, list).performClick();
		// Tapped again, now read as a request for a result, which carries the favorites origin in
		// KEY_FROM.
		ShadowActivity.IntentForResult toRegister = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(RegisterActivity.APPLY_FAVORITE, toRegister.intent.getIntExtra(RegisterActivity.KEY_FROM, 0));
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister.intent).setup().get();
		RegisterTest.register(register, "13900139000");
		// The phone check stored the user id that the server gave for this number.
		assertEquals("10001", PreferencesData.getUid(page));
		// Handing the register result back makes the page go on to the favorites.
		shadowOf(page).receiveResult(toRegister.intent, shadowOf(register).getResultCode(), null);
		assertEquals(MyFavorites.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// logged in: straight to the favorites
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals(MyFavorites.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}
}
