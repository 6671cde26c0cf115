/*
 * Opens feedback from the third row of the personal page and checks it end to end. Blank content
 * and blank contact are refused by toasts. A send with the server stopped reports failure and
 * keeps the form, while a send with the server up closes it with a thanks toast. Standard output
 * is captured to confirm that the server logged the feedback text together with the contact.
 */
package userInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import support.AppRun;

import xlk.hotel.helper.beijing.R;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	@After
	public void settle() throws Exception {
		AppRun.settle();
	}

	/** 我的 → 意见反馈: empty fields are refused with toasts; a full form reaches the server and closes. */
	@Test
	public void feedbackIsCheckedSentAndCloses() throws Exception {
		AppRun.startServer();
		MyPage myPage = Robolectric.buildActivity(MyPage.class).setup().get();
		ListView list = (ListView) myPage.findViewById(R.id.list_view);
		list.getAdapter().getView(2, null, list).performClick();
		final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
				shadowOf(myPage).getNextStartedActivity()).setup().get();
		assertTrue(AppRun.texts(feedback.getWindow().getDecorView()).contains("意见反馈\n"));
		EditText content = (EditText) feedback.findViewById(R.id.content);
		EditText address = (EditText) feedback.findViewById(R.id.address);

		// Whitespace alone counts as empty, so it is refused like an empty field.
		content.setText("   ");
		feedback.findViewById(R.id.send_content).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		content.setText("希望能按婚期筛选更多酒店");
		address.setText(" ");
		feedback.findViewById(R.id.send_content).performClick();
		assertEquals("请输入您的联系方式", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());

		address.setText("13800138000");
		// With the server down, the request fails; the failure toast is waited for because the
		// send completes later.
		AppRun.server.stop(); // not sent: the form stays for another try
		feedback.findViewById(R.id.send_content).performClick();
		AppRun.waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(feedback.isFinishing());
		AppRun.startServer();
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// The server writes the received feedback to System.out, so it is captured here in UTF-8
		// to keep the Chinese text intact.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			feedback.findViewById(R.id.send_content).performClick();
			AppRun.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return feedback.isFinishing();
				}
			});
		} finally {
			// Restored in finally so that later tests print normally even if the wait fails.
			System.setOut(out);
		}
		assertEquals("反馈已提交，谢谢您的意见", ShadowToast.getTextOfLatestToast());
		assertTrue(printed.toString("UTF-8").contains("[HotelServer] feedback from 13800138000: 希望能按婚期筛选更多酒店"));
	}
}
