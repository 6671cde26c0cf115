/*
 * Tests push handling under Robolectric. Registration at app start is checked through the app's
 * debug log lines under tag_4. Each pushed message is sent as a broadcast to the app's receiver,
 * and the screen it opens is read from the activities the application recorded.
 */
package push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import commons.MyLog;

import java.util.concurrent.Callable;

import main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import scheduledetails.HotelDetailActivity;

import support.AppRun;

import userInfo.CashStatusList;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@After
	public void tearDown() throws Exception {
		AppRun.settle();
		// myDebug is static, so a test that turned it on must not leave it on for the tests that
		// follow.
		MyLog.myDebug = false;
	}

	/** App start registers for push; the reg id is bound on the server; a hotel message opens the hotel. */
	@Test
	public void startRegistersAndMessageOpensHotel() throws Exception {
		AppRun.startServer();
		MyLog.myDebug = true; // the app logs the bind_push_id request and the server's reply
		Robolectric.buildActivity(MainActivity.class).setup();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return log("bind_push_id -- result = ") != null;
			}
		});
		assertEquals("bind_push_id -- result = {\"type\":\"2\"}", log("bind_push_id -- result = "));
		assertTrue(log("bind_push_id -- jsonStr = ").matches(".*\"reg_id\":\"[0-9a-f-]{36}\".*"));

		Intent open = push("{\"msg_key\":\"open_shop_detail\",\"key2\":{\"sid\":\"108\",\"sname\":\"王府华庭酒店\"}}");
		assertEquals(HotelDetailActivity.class.getName(), open.getComponent().getClassName());
		final HotelDetailActivity hotel = Robolectric.buildActivity(HotelDetailActivity.class, open).setup().get();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The wait ends once the hotel's address line has loaded from the server; only
				// then is the title checked.
				return AppRun.texts(hotel.getWindow().getDecorView()).contains("北京市东城区王府井大街88号");
			}
		});
		assertTrue(AppRun.texts(hotel.getWindow().getDecorView()).startsWith("王府华庭酒店\n"));
	}

	/** Each msg_key opens its own screen; key2 may come as an object or as a JSON string. */
	@Test
	public void messageKeys() throws Exception {
		// Here key2 is a string holding escaped JSON, not an object, and the url must still be
		// read from it.
		Intent url = push("{\"msg_key\":\"open_url\",\"key2\":\"{\\\"url\\\":\\\"http://appapi.example:89/img/p1.png\\\"}\"}");
		assertEquals(Intent.ACTION_VIEW, url.getAction());
		assertEquals("http://appapi.example:89/img/p1.png", url.getDataString());
		assertTrue(url.hasCategory(Intent.CATEGORY_BROWSABLE));

		Intent cash = push("{\"msg_key\":\"cash_back\"}");
		assertEquals(CashStatusList.class.getName(), cash.getComponent().getClassName());
		// A start from a receiver rather than an activity needs the new-task flag.
		assertTrue((cash.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// An unknown msg_key starts no screen.
		assertNull(push("{\"msg_key\":\"something_new\",\"key2\":{\"sid\":\"101\"}}"));
	}

	/** Sends a pushed message to the app's receiver; returns the activity it started, if any. */
	private static Intent push(String content) {
		Application app = RuntimeEnvironment.getApplication();
		// Clearing first means an activity left over from an earlier message cannot be returned
		// for this one.
		shadowOf(app).clearNextStartedActivities();
		MiPushMessage message = new MiPushMessage();
		message.setContent(content);
		Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
		// Limiting the broadcast to the app's package delivers it only to the app's own receivers.
		intent.setPackage(app.getPackageName());
		intent.putExtra(PushMessageReceiver.KEY_MESSAGE, message);
		app.sendBroadcast(intent);
		// The broadcast is delivered on the main looper, so that looper must idle before the
		// started activity is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	private static String log(String start) {
		// Returns the earliest matching log line, or null while none has been logged.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("tag_4")) {
			if (item.msg.startsWith(start)) {
				return item.msg;
			}
		}
		return null;
	}
}
