package scheduledetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import commons.PreferencesData;
import commons.SystemUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import main.MainActivity;

import network.HttpWork;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import support.AppRun;
import xlk.hotel.helper.beijing.R;

/** Checking the phone and registering, from the follow button of a hotel. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@After
	public void settle() throws Exception {
		AppRun.settle();
	}

	@Test
	public void followWhileLoggedOutRegistersThenFollows() throws Exception {
		AppRun.startServer();
		MainActivity main = AppRun.startList();
		// third row from Dongdan: 王府华庭酒店 (sid 108)
		View row = ((HeaderViewListAdapter) main.mListView.getAdapter()).getWrappedAdapter().getView(2, null, main.mListView);
		row.findViewById(R.id.layout_detail).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		HotelDetailActivity hotel = openHotel(open);
		TextView follow = (TextView) hotel.findViewById(R.id.tv_follow);
		assertEquals("关注", follow.getText().toString());

		follow.performClick();
		// While logged out the follow button opens the phone check instead of following.
		Intent toRegister = shadowOf(hotel).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
		assertTrue(AppRun.texts(register.getWindow().getDecorView()).startsWith("王府华庭酒店\n验证手机号后即可关注"));
		register(register, "13800138000");

		assertEquals("关注成功，档期有变会通知您", ShadowToast.getTextOfLatestToast());
		assertEquals(1001, shadowOf(register).getResultCode());
		assertEquals("10001", PreferencesData.getUid(register));
		// The registration screen was built on its own, so its result is handed to the hotel
		// screen here; 1001 is the code it set.
		shadowOf(hotel).receiveResult(toRegister, 1001, null);
		assertEquals("取消关注", follow.getText().toString());
		// the server keeps the follow: a new detail screen shows it
		assertEquals("取消关注", ((TextView) openHotel(open).findViewById(R.id.tv_follow)).getText().toString());
	}

	/** The app's package is instrumented so that its clock is the one the test moves on. */
	@Test
	@Config(instrumentedPackages = "scheduledetails")
	public void phoneAndCodeChecks() throws Exception {
		AppRun.startServer();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class);
		intent.putExtra(RegisterActivity.KEY_FROM, RegisterActivity.APPLY_FAVORITE);
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		TextView phone = (TextView) register.findViewById(R.id.edt_phone_num);
		TextView code = (TextView) register.findViewById(R.id.edt_verify_num);
		TextView send = (TextView) register.findViewById(R.id.btn_send_verify_num);
		View next = register.findViewById(R.id.btn_next);
		toast("请输入手机号", send);
		toast("请输入手机号", next);
		phone.setText("1380013800");
		toast("请输入正确的手机号", send);
		toast("请输入正确的手机号", next);
		phone.setText("13800138000");
		toast("请输入验证码", next);
		code.setText("123");
		toast("请输入4位验证码", next);
		code.setText("1234");
		toast("验证码错误", next); // no code sent yet

		String sent = sendCode(register);
		// the server registers a phone only with the code it sent to it
		assertEquals("0", SystemUtils.ParseJson(new HttpWork(register).RegisterUser("{\"mobile\":\"13800138000\"}"), "type"));
		assertFalse(send.isEnabled());
		assertTrue(send.getText().toString().matches("\\d+秒后重发"));
		// Any other four digits, wrapping at 10000 and zero padded: "9999" gives "0000", "0420"
		// gives "0421".
		code.setText(String.format("%04d", (Integer.parseInt(sent) + 1) % 10000));
		toast("验证码错误", next);
		code.setText(sent);
		// Moves the instrumented clock well past the code's lifetime; the resend countdown is not
		// run meanwhile.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
		toast("验证码已过期，请重新获取", next);
		// An expired code stores no uid and keeps the screen open.
		assertEquals("", PreferencesData.getUid(register));
		assertFalse(register.isFinishing());
		((Timer) ReflectionHelpers.getField(register, "mTimer")).cancel();
	}

	/** From the day schedule's phone check: once registered, the day opens for the same hall and hotel. */
	@Test
	public void querySchedulePassesTheHallAndHotel() throws Exception {
		AppRun.startServer();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)
				.putExtra(RegisterActivity.KEY_FROM, RegisterActivity.QUERY_SCHEDULE).putExtra("KEY_GID", "10801").putExtra("KEY_SID", "108");
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		register(register, "13800138000");
		Intent day = shadowOf(register).getNextStartedActivity();
		assertEquals(ScheduleDetailActivity.class.getName(), day.getComponent().getClassName());
		// Both extras reach the day screen unchanged.
		assertEquals("10801|108", day.getStringExtra("KEY_GID") + "|" + day.getStringExtra("KEY_SID"));
	}

	/** Taps the button and checks the toast it leads to. */
	public static void toast(String text, View button) throws Exception {
		// Cleared first so that an earlier toast can't satisfy the wait below.
		ShadowToast.reset();
		button.performClick();
		// Some checks answer only after a server reply, so the toast may come later than the
		// click.
		AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** Opens the hotel detail the intent names and waits for it (王府华庭酒店 in 王府井). */
	public static HotelDetailActivity openHotel(Intent open) throws Exception {
		HotelDetailActivity hotel = Robolectric.buildActivity(HotelDetailActivity.class, open).setup().get();
		AppRun.waitFor(() -> AppRun.texts(hotel.getWindow().getDecorView()).contains("王府井"));
		return hotel;
	}

	/** Sends the code to the phone typed in and returns it as the SMS (the server's output) has it. */
	private static String sendCode(RegisterActivity register) throws Exception {
		return sms(() -> {
			toast("验证码已发送", register.findViewById(R.id.btn_send_verify_num));
			return null;
		});
	}

	/** Runs send and returns the code of the SMS the server printed meanwhile. */
	static String sms(Callable<?> send) throws Exception {
		ByteArrayOutputStream sms = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Autoflush and UTF-8, so the Chinese SMS text decodes whole; the finally restores stdout
		// even if send throws.
		System.setOut(new PrintStream(sms, true, "UTF-8"));
		try {
			send.call();
		} finally {
			System.setOut(out);
		}
		// Takes the first four-digit code printed; fails if the server printed none.
		Matcher m = Pattern.compile("验证码 (\\d{4})").matcher(sms.toString("UTF-8"));
		assertTrue(m.find());
		return m.group(1);
	}

	/** Types the phone, sends the code, types the code from the SMS and registers; waits until the screen closes. */
	public static void register(final RegisterActivity register, String phone) throws Exception {
		((TextView) register.findViewById(R.id.edt_phone_num)).setText(phone);
		((TextView) register.findViewById(R.id.edt_verify_num)).setText(sendCode(register));
		register.findViewById(R.id.btn_next).performClick();
		// The screen finishes only after the server has accepted the code.
		AppRun.waitFor(() -> register.isFinishing());
		// the resend countdown ticks on for 60 s after the screen closes; stop it, or its ticks
		// would reach the tests that follow
		((Timer) ReflectionHelpers.getField(register, "mTimer")).cancel();
	}
}
