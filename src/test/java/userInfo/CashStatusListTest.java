/*
 * Checks the cash-back applications list in each review state the server can hold: pending,
 * approved and refused. Applications are sent straight through HttpWork rather than through the
 * form. The server's review call then changes the state, and the list is opened again from the
 * same intent. Each state is checked by its status text and colour, by the expanded steps, and by
 * whether the apply menu opens the form or refuses it with a toast.
 */
package userInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import commons.PreferencesData;

import java.text.SimpleDateFormat;
import java.util.Date;

import main.MainActivity;

import network.HttpWork;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import scheduledetails.RegisterActivity;
import scheduledetails.RegisterTest;
import support.AppRun;
import xlk.hotel.helper.beijing.R;

/** The cash-back applications. */
@RunWith(RobolectricTestRunner.class)
public class CashStatusListTest {

	@After
	public void settle() throws Exception {
		AppRun.settle();
	}

	/**
	 * Today's date, zero padded, as the list prints submission days.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
	/**
	 * A regex fragment: today, two spaces, an hh:mm:ss time and a newline, so a step's timestamp
	 * matches whatever second it was made.
	 */
	private static final String AT = TODAY + "  \\d\\d:\\d\\d:\\d\\d\n";

	@Test
	public void pendingApplicationStepsPhotoAndApplyRefused() throws Exception {
		AppRun.startServer();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Logged out, the ad must first start the phone check for a result; that screen's text
		// names the cash-back application.
		main.findViewById(R.id.ad_img).performClick(); // the cash-back ad, logged out
		IntentForResult toRegister = shadowOf(main).getNextStartedActivityForResult();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister.intent).setup().get();
		assertTrue(ApplyCashBackTest.screen(register).contains("验证手机号后即可申请婚宴返现"));
		RegisterTest.register(register, "13500135000");
		// Returning the register result to the main screen makes it start the list, which is taken
		// here but built only after the application exists.
		shadowOf(main).receiveResult(toRegister.intent, shadowOf(register).getResultCode(), null);
		Intent toList = shadowOf(main).getNextStartedActivity();
		// Sent before the list opens, so its first load already finds a pending application.
		apply(main);

		CashStatusList list = open(toList, "审核中", R.color.cash_orange);
		assertTrue(ApplyCashBackTest.screen(list).startsWith("婚宴返现\n申请返现\n审核中\n婚宴总额：46656元\n" + TODAY + "申请\n"));
		// matches needs the whole expanded text to fit, so every step line and both timestamps are
		// checked.
		assertTrue(steps(list).matches("等待审核\n我们将在3个工作日内完成审核\n" + AT + "联系客服\n"
				+ "提交申请\n姓　　名：王五\n婚　　期：2027年05月01日\n酒　　店：王府华庭酒店\n单桌价格：3888元\n宴会桌数：12桌\n"
				+ "婚宴总额：46656元\n返现金额：933元\n" + AT));
		list.findViewById(R.id.pic).performClick();
		Intent large = shadowOf(list).getNextStartedActivityForResult().intent;
		// The list links to the copy uploaded to the test server, not to the local file.
		assertEquals("http://appapi.example:89/upload/contract1-700.jpg", large.getStringExtra("KEY_IMAGE_URL"));
		ImageView image = (ImageView) Robolectric.buildActivity(LargePhotoActivity.class, large).setup().get()
				.findViewById(R.id.iv_content_pic);
		// Waits for the large photo screen to decode a bitmap from that URL.
		AppRun.waitFor(() -> image.getDrawable() instanceof BitmapDrawable); // the uploaded photo
		list.findViewById(R.id.open_status).performClick();
		// A second tap collapses the steps, leaving the expanded area with no text.
		AppRun.waitFor(() -> steps(list).isEmpty());
		// A pending application makes the apply menu refuse.
		assertEquals(null, menu(list));
	}

	@Test
	public void reviewedStepsAndWhenANewApplicationIsAllowed() throws Exception {
		AppRun.startServer();
		Context app = RuntimeEnvironment.getApplication();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, new Intent(app, RegisterActivity.class)
				.putExtra(RegisterActivity.KEY_FROM, RegisterActivity.CASH_BACK_LIST)).setup().get();
		RegisterTest.register(register, "13500135000");
		Intent toList = shadowOf(register).getNextStartedActivity();
		apply(app);

		// approved: the waiting step is dropped, the new step leads with its own time
		AppRun.server.review(PreferencesData.getUid(app), 1, "");
		// Review state 1 with an empty cause approves the application held for this user.
		CashStatusList list = open(toList, "待返现", R.color.cash_blue);
		// The tail pattern accepts any lines left after the submit step.
		assertTrue(steps(list).matches("审核通过\n婚宴结束后将为您发放返现\n" + AT + "提交申请\n(.|\n)*"));
		assertEquals(null, menu(list));

		// refused, no cause given: a new application may be made
		AppRun.server.review(PreferencesData.getUid(app), -1, "");
		// State -1 refuses the application; with an empty cause, the list prints 无 as the reason.
		list = open(toList, "未通过", R.color.cash_red);
		assertTrue(steps(list).matches("审核未通过\n原因：无\n" + AT + "联系客服\n审核通过\n(.|\n)*"));
		assertEquals(ApplyCashBack.class.getName(), menu(list).getComponent().getClassName());
		// turned: the menu asks the page the pager shows
		CashStatusList turned = Robolectric.buildActivity(CashStatusList.class, toList).setup().recreate().get();
		// recreate rebuilds the activity as a rotation would, and the menu must still read the
		// state from the reloaded page.
		ApplyCashBackTest.waitForText(turned, "未通过");
		assertEquals(ApplyCashBack.class.getName(), menu(turned).getComponent().getClassName());
	}

	/** Opens the list, checks the status and its colour, expands the steps. */
	private static CashStatusList open(Intent intent, String status, int colour) throws Exception {
		CashStatusList list = Robolectric.buildActivity(CashStatusList.class, intent).setup().get();
		ApplyCashBackTest.waitForText(list, status);
		// Compares the status text's colour with the colour resource given for this state.
		assertEquals(list.getResources().getColor(colour), ((TextView) list.findViewById(R.id.status)).getCurrentTextColor());
		list.findViewById(R.id.open_status).performClick();
		// Waits until the expanded steps include the submit step, which appears in every state.
		ApplyCashBackTest.waitForText(list, "提交申请\n");
		return list;
	}

	private static String steps(CashStatusList list) {
		// The text of the expanded steps area only, which is empty when collapsed.
		return AppRun.texts(list.findViewById(R.id.cash_open_view));
	}

	/** Taps the apply menu: the form it opens, or null after the toast that refuses it. */
	private static Intent menu(CashStatusList list) {
		// Reset so that a toast left from earlier steps cannot satisfy the check.
		ShadowToast.reset();
		Intent before = shadowOf(list).peekNextStartedActivity();
		((ViewGroup) list.findViewById(R.id.menu_linear)).getChildAt(0).performClick();
		Intent after = shadowOf(list).peekNextStartedActivity();
		// If the peeked intent is the same object before and after the tap, no form is taken to
		// have opened and the refusing toast must be the latest one; otherwise no toast may show.
		assertEquals(after == before ? "您有返现申请正在处理中" : null, ShadowToast.getTextOfLatestToast());
		return after == before ? null : after;
	}

	private static CashStatusList open(Intent intent, String text) throws Exception {
		// Opens the list and waits for the text only, without checking colour or expanding the
		// steps.
		CashStatusList list = Robolectric.buildActivity(CashStatusList.class, intent).setup().get();
		ApplyCashBackTest.waitForText(list, text);
		return list;
	}

	/** An application as the form sends it (王五, 2027-5-1, 12 tables at 3888 in 王府华庭酒店). */
	private static void apply(Context context) throws Exception {
		// Single quotes keep the JSON readable inside Java and are turned into double quotes
		// before sending; the uid comes from the preferences the phone check set.
		String json = "{'user_id':'" + PreferencesData.getUid(context) + "','user_name':'王五','user_mobile':'13500135000',"
				+ "'wed_time':'2027-5-1','hotel_name':'王府华庭酒店','sid':'108','table_price':'3888','table_num':'12'}";
		String reply = HttpWork.getInstance(context).applyCashBack(ApplyCashBackTest.photo("c.jpg").getPath(), json.replace('\'', '"'));
		// The reply must contain the quoted value "2"; on failure, the assertion prints the whole
		// reply.
		assertTrue(reply, reply.contains("\"2\""));
	}
}
