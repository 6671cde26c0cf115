package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import commons.ImageLoader;

import hotelserver.HotelServer;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app as a user does: the server stand-in on a loopback port (the JVM's proxy points
 * httpUrl at it) and a location fix at Dongdan, Beijing; waits for the app's own threads.
 */
public class AppRun {

	public static HotelServer server;

	public static void startServer() throws Exception {
		// A new server per test, so no follows, uids or queries carry over.
		if (server != null) {
			server.stop();
		}
		server = HotelServer.start();
		System.setProperty("location.latitude", "39.9150");
		System.setProperty("location.longitude", "116.4200");
		System.setProperty("location.city", "北京市");
		System.setProperty("location.address", "北京市东城区东单北大街");
	}

	/** Opens the launcher screen and waits for its first list. */
	public static MainActivity startList() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.mListView.getAdapter() != null;
			}
		});
		return main;
	}

	/** Runs the main looper until the condition holds (background work posts back to it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Wall-clock bound; the sleep lets request threads run between rounds.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Lets the app's request threads finish and post back while this test runs, so that nothing
	 * of it lands in the next test's main looper. Call at the end of each test.
	 */
	public static void settle() throws Exception {
		long end = System.currentTimeMillis() + 5000;
		// Needs three quiet rounds in a row; after 5 s it stops without failing.
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			quiet = appThreadsBusy() ? 0 : quiet + 1;
		}
		// Runs whatever the last thread posted before quiet was seen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean appThreadsBusy() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Threads made with new Thread() and no name get the JVM's default "Thread-N", which
			// is how the app's request threads are recognised.
			if (t.getName().matches("Thread-\\d+")) {
				return true;
			}
		}
		// No image loader made yet means no image work can be pending.
		Object images = ReflectionHelpers.getStaticField(ImageLoader.class, "instance");
		if (images == null) {
			return false;
		}
		ThreadPoolExecutor pool = ReflectionHelpers.getField(images, "pool");
		return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
	}

	/** The texts of the shown views under root, in order, one a line. */
	public static String texts(View root) {
		StringBuilder out = new StringBuilder();
		collect(root, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A GONE or INVISIBLE view hides its whole subtree from the text.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts add no blank line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
