/*
 * Tests the search page under Robolectric against the server AppRun starts, building each next
 * screen from the intent the previous one recorded, since Robolectric records started activities
 * instead of launching them. openSearch and type are the shared steps: open the page from a list's
 * search box, then enter a keyword and wait for its tips. search follows a tip to a hotel, then
 * goes on to results, a repeat search, an empty result and cancel. staleTipsDropped reroutes the
 * http.proxyPort property through a local socket to hold back one tips reply.
 */
package main;

import static main.HotelListTest.click;
import static main.HotelListTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import scheduledetails.HotelDetailActivity;
import support.AppRun;
import xlk.hotel.helper.beijing.R;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@After
	public void settle() throws Exception {
		AppRun.settle();
	}

	/** Opens the search page from a list's search box. */
	static SearchPage openSearch(MainActivity a) {
		// The page is not launched by the click; the recorded intent is checked and then used to
		// build it, so the page receives whatever extras the list put in.
		a.mainHelper.search_title_view.findViewById(R.id.search).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchPage.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(SearchPage.class, i).setup().get();
	}

	/** Types into the search box and waits for tips starting with first. */
	static String type(final SearchPage p, String text, final String first) throws Exception {
		((EditText) p.findViewById(R.id.search_edit)).setText(text);
		// The line breaks on both sides require a whole line equal to first, so a longer name that
		// merely begins with it does not end the wait.
		AppRun.waitFor(() -> screen(p).contains("\n" + first + "\n"));
		return screen(p);
	}

	@Test
	public void search() throws Exception {
		AppRun.startServer();
		MainActivity a = AppRun.startList();
		SearchPage p = openSearch(a);
		assertTrue(screen(p).contains("取消"));
		String s = type(p, "王府", "王府华庭酒店");
		assertTrue(s, s.contains("搜索\n王府华庭酒店\n3个厅\n"));
		// a tip opens the hotel
		click(p.getWindow().getDecorView(), "王府华庭酒店");
		Intent detail = shadowOf(p).getNextStartedActivity();
		assertEquals(HotelDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("108", detail.getStringExtra("KEY_SID"));

		// search: the results page (type 303), one hotel shown alone
		click(p.getWindow().getDecorView(), "搜索");
		assertTrue(p.isFinishing());
		Intent results = shadowOf(p).getNextStartedActivity();
		assertEquals(303, results.getIntExtra("type", -1));
		final MainActivity r = Robolectric.buildActivity(MainActivity.class, results).setup().get();
		AppRun.waitFor(() -> r.mListView.getAdapter() != null);
		s = screen(r);
		// In results mode the keyword becomes the title, and the count and sort headers of the
		// full list are hidden, as the next line checks.
		assertTrue(s, s.startsWith("王府\n选择档期\n我的\n"));
		assertTrue(s, s.contains("王府华庭酒店") && !s.contains("共1家") && !s.contains("默认排序"));
		assertEquals(1, r.getAdapter().getCount());

		// searching again from there closes that results page
		p = openSearch(r);
		s = type(p, "朝阳", "京华国际大酒店");
		click(p.getWindow().getDecorView(), "搜索");
		assertEquals(304, shadowOf(p).getResultCode());
		// The activities were built separately, so the result must be handed over by hand;
		// receiving code 304 is what makes the earlier results page finish, leaving only the new
		// one.
		shadowOf(r).receiveResult(new Intent(r, SearchPage.class), 304, shadowOf(p).getResultIntent());
		assertTrue(r.isFinishing());
		final MainActivity r2 = Robolectric.buildActivity(MainActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
		AppRun.waitFor(() -> r2.mListView.getAdapter() != null);
		s = screen(r2);
		// A keyword matching four hotels brings the count and sort headers back, unlike the single
		// match above.
		assertTrue(s, s.contains("默认排序\n共4家\n"));

		// nothing found
		p = openSearch(a);
		((EditText) p.findViewById(R.id.search_edit)).setText("xyz");
		click(p.getWindow().getDecorView(), "搜索");
		final MainActivity r3 = Robolectric.buildActivity(MainActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
		// Waits on the loading flag rather than on an adapter, since a result with no hotels is
		// what is expected.
		AppRun.waitFor(() -> !r3.isGetData);
		assertTrue(screen(r3).contains("没有找到与“xyz”相关的酒店"));

		// an empty keyword cancels
		p = openSearch(a);
		click(p.getWindow().getDecorView(), "取消");
		assertTrue(p.isFinishing());
		assertNull(shadowOf(p).getNextStartedActivity());
	}

	@Test
	public void staleTipsDropped() throws Exception {
		AppRun.startServer();
		String port = System.getProperty("http.proxyPort");
		// Port 0 takes a free loopback port; the timeout makes accept throw after 10 seconds
		// instead of hanging if no request comes.
		ServerSocket gate = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		gate.setSoTimeout(10000);
		System.setProperty("http.proxyPort", String.valueOf(gate.getLocalPort()));
		SearchPage p = Robolectric.buildActivity(SearchPage.class,
				new Intent(RuntimeEnvironment.getApplication(), SearchPage.class)).setup().get();
		// the tips for "京" are held back until those for "金台" are shown
		((EditText) p.findViewById(R.id.search_edit)).setText("京");
		// Blocks until the tips request for 京 reaches the gate, so restoring the port afterwards
		// cannot divert that request to the server.
		final Socket held = gate.accept();
		System.setProperty("http.proxyPort", port);
		type(p, "金台", "金台饭店");
		final Socket server = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(port));
		// The held request is passed on from a second thread while this thread copies the server's
		// reply back, returning when the server ends its stream.
		new Thread() {
			public void run() {
				copy(held, server);
			}
		}.start();
		copy(server, held);
		held.close();
		// Gives the app time to read the late reply; idling the main looper then runs what it
		// posted, so a stale reply would show by now.
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		String s = screen(p);
		assertTrue(s, s.contains("金台饭店") && !s.contains("京华国际大酒店"));
		gate.close();
	}

	/**
	 * Copies until end of stream; an exception from either socket closing just ends the copy.
	 */
	static void copy(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
		} catch (Exception e) {
			// closed
		}
	}
}
