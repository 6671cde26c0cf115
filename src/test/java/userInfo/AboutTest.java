/*
 * Covers the About screen reached from 我的. It checks its version and notes, and the update check
 * through its dialog, the download and the install intent. It also checks that the notes are
 * fetched once per process through the static Value.update_content, the failure cases where the
 * server is gone or the reply is not JSON, the already-latest toast, and a tap sequence that opens
 * TestActivity. Network failure comes from pointing the http.proxyHost and http.proxyPort system
 * properties at a dead port or at a small local socket. Each test that sets them clears them in
 * finally. Value.update_content outlives activities in the JVM, so it is reset before and after
 * tests.
 */
package userInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import commons.Value;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import main.TestActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import support.AppRun;

import xlk.hotel.helper.beijing.R;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@After
	public void tearDown() throws Exception {
		AppRun.settle();
		// Clears the cached notes so the next test fetches them again.
		Value.update_content = null;
	}

	/** 我的 → 关于我们: version, notes of this version, check update → dialog → download → install. */
	@Test
	public void aboutChecksAndInstallsUpdate() throws Exception {
		AppRun.startServer();
		Value.update_content = null;
		MyPage myPage = Robolectric.buildActivity(MyPage.class).setup().get();
		ListView list = (ListView) myPage.findViewById(R.id.list_view);
		// Row 1 of the 我的 list opens 关于我们.
		list.getAdapter().getView(1, null, list).performClick();
		final About about = Robolectric.buildActivity(About.class,
				shadowOf(myPage).getNextStartedActivity()).setup().get();
		final TextView content = (TextView) about.findViewById(R.id.content);
		// The notes arrive asynchronously; the content view stays empty until then.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return content.length() > 0;
			}
		});
		String shown = AppRun.texts(about.getWindow().getDecorView());
		assertTrue(shown, shown.contains("关于我们\n"));
		assertTrue(shown, shown.contains("当前版本：1.0\n"));
		assertTrue(shown, content.getText().toString().startsWith("1.0 版本："));

		// Reports external storage as mounted before the check, because the downloaded file goes
		// to external storage, as the path checked below shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		about.findViewById(R.id.check_update).performClick();
		// One-element arrays let the anonymous Callable hand its result back, since captured
		// locals must be effectively final.
		final Dialog[] update = new Dialog[1];
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Several dialogs can be recorded, such as a progress dialog; only the one that is
				// showing with the new-version text is kept.
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d.isShowing() && AppRun.texts(d.getWindow().getDecorView()).contains("发现新版本 1.1.0")) {
						update[0] = d;
					}
				}
				return update[0] != null;
			}
		});
		assertTrue(AppRun.texts(update[0].getWindow().getDecorView()).contains("1.1.0 版本："));
		update[0].findViewById(R.id.right_button).performClick();
		final Intent[] install = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so it is kept in install[0] when
		// found.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				install[0] = shadowOf(about).getNextStartedActivity();
				return install[0] != null;
			}
		});
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		// The exact byte length makes a truncated download fail.
		assertEquals(274, apk.length());
		assertTrue(apk.getPath().endsWith("/baiheMarry/download/hunyan_c.apk"));
	}

	/** The notes are fetched once per process; a failed fetch shows the no-net view and is retried. */
	@Test
	public void notesOncePerProcessAndRetriedAfterFailure() throws Exception {
		AppRun.startServer();
		Value.update_content = null;
		final About first = Robolectric.buildActivity(About.class).setup().get();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) first.findViewById(R.id.content)).length() > 0;
			}
		});
		// The server is stopped and cleared so that settle-time checks see no server.
		AppRun.server.stop();
		AppRun.server = null;
		System.setProperty("http.proxyHost", "127.0.0.1");
		// Port 1 on loopback is not expected to accept, so every request through this proxy fails.
		System.setProperty("http.proxyPort", "1");
		try {
			// The notes are still cached from the first screen, so this screen shows them with no
			// fetch and no no-net view.
			About second = Robolectric.buildActivity(About.class).setup().get();
			assertTrue(((TextView) second.findViewById(R.id.content)).getText().toString().startsWith("1.0 版本："));
			assertTrue(AppRun.texts(second.getWindow().getDecorView()).indexOf("网络不给力") < 0);

			Value.update_content = null;
			final About offline = Robolectric.buildActivity(About.class).setup().get();
			AppRun.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return AppRun.texts(offline.getWindow().getDecorView()).contains("网络不给力");
				}
			});
			// A failed fetch leaves the cache empty, which is what makes the next open try again.
			assertNull(Value.update_content);
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		// With a fresh server, a screen opened after the failure fetches the notes again.
		AppRun.startServer();
		final About again = Robolectric.buildActivity(About.class).setup().get();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) again.findViewById(R.id.content)).length() > 0;
			}
		});
	}

	/** A reply that is not JSON (a login page of the network, say) counts as a failed fetch. */
	@Test
	public void notesReplyThatIsNotJson() throws Exception {
		// Port 0 picks a free port, bound to loopback only.
		final ServerSocket portal = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket c = portal.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "ISO-8859-1"));
				int length = 0;
				// Reads header lines up to the blank line; "content-length:" is 15 characters, so
				// the value starts at index 15.
				for (String line; !(line = in.readLine()).isEmpty(); ) {
					if (line.toLowerCase().startsWith("content-length:")) {
						length = Integer.parseInt(line.substring(15).trim());
					}
				}
				// Skips the request body so the whole request is consumed before the reply is
				// written.
				in.skip(length);
				// Content-Length 13 is the length of "<html></html>", a reply that is not JSON.
				c.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 13\r\nConnection: close\r\n\r\n<html></html>".getBytes("ISO-8859-1"));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}, "portal").start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		// Every HTTP request of the app goes to the portal, whatever host it names.
		System.setProperty("http.proxyPort", String.valueOf(portal.getLocalPort()));
		try {
			Value.update_content = null;
			final About about = Robolectric.buildActivity(About.class).setup().get();
			AppRun.waitFor(() -> AppRun.texts(about.getWindow().getDecorView()).contains("网络不给力"));
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			portal.close();
		}
	}

	/** Already the latest version: the progress closes with a toast and no dialog. */
	@Test
	public void latestVersionToast() throws Exception {
		AppRun.startServer();
		final About about = Robolectric.buildActivity(About.class).setup().get();
		// Raises the installed versionCode from the 10 that TestActivity reports to 11, so the
		// check finds nothing newer.
		shadowOf(about.getPackageManager()).getInternalMutablePackageInfo(about.getPackageName()).versionCode = 11;
		// Forgets earlier dialogs so the loop below only sees those from this check.
		ShadowDialog.reset();
		about.findViewById(R.id.check_update).performClick();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "已经是最新版本！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The progress dialog shown during the check must be closed.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertTrue(!d.isShowing());
		}
	}

	/** More than three fast taps in a row open TestActivity; a slow tap starts the count again. */
	@Test
	public void fastTapsOpenTestActivity() throws Exception {
		AppRun.startServer();
		// A fixed ANDROID_ID makes the device id line predictable.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		About about = Robolectric.buildActivity(About.class).setup().get();
		View page = about.findViewById(R.id.thisLayout);
		for (int i = 0; i < 4; i++) {
			page.performClick();
		}
		// The pause makes the next tap slow, so the count starts again; after it, four taps open
		// nothing and the fifth does.
		Thread.sleep(600);
		for (int i = 0; i < 4; i++) {
			page.performClick();
		}
		assertNull(shadowOf(about).getNextStartedActivity());
		page.performClick();
		Intent intent = shadowOf(about).getNextStartedActivity();
		assertEquals(TestActivity.class.getName(), intent.getComponent().getClassName());
		Activity test = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
		String text = ((TextView) test.findViewById(R.id.text)).getText().toString();
		// Each line of the page is checked in one string, including the server address and the log
		// state.
		assertEquals("VersionCode：10\nVersionName：1.0\n友盟渠道：default\n设备id：a1b2c3d4\n"
				+ "服务器地址：http://appapi.example:89\n日志是否打开：log已关闭", text);
	}

}
