/*
 * Tests the once-a-day update check under Robolectric, both on app start through MainActivity and
 * directly through CheckUpdate with a handler that records the message codes it gets. The check
 * date stored in PreferencesData decides whether a start checks again. The update dialog is found
 * by its text among the dialogs shown so far.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import commons.PreferencesData;
import commons.Value;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.AppRun;

import xlk.hotel.helper.beijing.R;

@RunWith(RobolectricTestRunner.class)
public class CheckUpdateTest {

	@After
	public void settle() throws Exception {
		AppRun.settle();
	}

	/**
	 * Formatted once when the class loads, in the pattern the stored check date is compared
	 * against.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	private static Dialog updateDialog() {
		// Dialogs stay in this list after they close, so isShowing filters them out; the first
		// open dialog containing 发现新版本 is returned, or null if there is none.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && AppRun.texts(d.getWindow().getDecorView()).contains("发现新版本")) {
				return d;
			}
		}
		return null;
	}

	private static MainActivity startApp() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A start counts as done when the list has an adapter or, failing that, when the
				// loading and creation flags are both cleared, so a start that gets no data does
				// not hang the wait.
				return main.mListView.getAdapter() != null || !main.isGetData && !main.isCreate;
			}
		});
		return main;
	}

	/** The app start checks for an update once a day: the dialog on the first start, none later that day. */
	@Test
	public void appStartChecksOnceADay() throws Exception {
		AppRun.startServer();
		final MainActivity first = startApp();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return updateDialog() != null;
			}
		});
		assertEquals(TODAY, PreferencesData.getUpdateTime(first));
		updateDialog().findViewById(R.id.left_button).performClick();
		assertNull(updateDialog());

		startApp();
		Thread.sleep(300); // time for a check, had one been sent
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(updateDialog());

		// Backdating the stored check makes the next start treat today as unchecked, so the dialog
		// comes back.
		PreferencesData.setUpdateTime(first, "2000-01-01");
		startApp();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return updateDialog() != null;
			}
		});
	}

	/** A failed check is reported to a caller that asked, is not counted as today's check, and is retried. */
	@Test
	public void failedCheckIsRetried() throws Exception {
		AppRun.startServer();
		// With the server stopped and the proxy at loopback port 1, the check's request cannot
		// connect, which is the failure under test.
		AppRun.server.stop();
		AppRun.server = null;
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
		final List<Integer> got = new ArrayList<Integer>();
		Handler caller = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				got.add(msg.what);
			}
		};
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CheckUpdate check = new CheckUpdate(activity);
		check.setMsgHandler(caller);
		try {
			check.initUpdate();
			AppRun.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return got.size() > 0;
				}
			});
		} finally {
			// Cleared in finally so a failed wait does not leave later requests pointed at the
			// dead proxy.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		assertEquals(Value.SHOW_DOWN_DIALOG, (int) got.get(0));
		assertEquals("检查更新失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		// The failed check stores no date, so a later call on the same day tries again, as the
		// rest of the test shows.
		assertEquals("", PreferencesData.getUpdateTime(activity));

		AppRun.startServer();
		check.initUpdate();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return got.size() > 1;
			}
		});
		assertNotNull(updateDialog());
		assertEquals(TODAY, PreferencesData.getUpdateTime(activity));
		assertFalse(activity.isFinishing());
	}
}
