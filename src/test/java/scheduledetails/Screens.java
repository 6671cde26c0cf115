package scheduledetails;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import bean.HotelItemNew;

import commons.PreferencesData;
import commons.SystemUtils;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import main.MainActivity;

import network.HttpWork;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import support.AppRun;
import view.LunarCalendar;
import xlk.hotel.helper.beijing.R;

/** The way a user walks to the detail screens (the hotel list, then taps), and what they see. */
class Screens {

	/** The hotel list at Dongdan on a fresh server; a second start knows the district (city list kept). */
	static MainActivity list(int starts) throws Exception {
		AppRun.startServer();
		MainActivity main = null;
		// The server is started once; each further start sees what the earlier ones stored. With
		// starts 0 it returns null.
		for (int i = 0; i < starts; i++) {
			main = AppRun.startList();
		}
		return main;
	}

	/** Taps the row of hotel sid in the list and opens the detail it starts. */
	static HotelDetailActivity hotel(MainActivity main, String sid) throws Exception {
		ListView lv = main.mListView;
		// Walks the list's own adapter, so positions include header rows, which are not
		// HotelItemNew.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			if (item instanceof HotelItemNew && sid.equals(((HotelItemNew) item).sid)) {
				lv.getAdapter().getView(i, null, lv).findViewById(R.id.layout_detail).performClick();
				return loaded(next(main, HotelDetailActivity.class));
			}
		}
		throw new AssertionError("no row " + sid);
	}

	/** Taps hall row i of a hotel or hall screen and opens the hall it starts. */
	static BallRoomActivity hall(Activity from, int i) throws Exception {
		((ViewGroup) from.findViewById(R.id.layout_banquet_hall)).getChildAt(i).performClick();
		return loaded(next(from, BallRoomActivity.class));
	}

	/** The activity that from started, built and shown. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// taken only once.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits until the screen shows its call line (the detail has been drawn). */
	static <T extends Activity> T loaded(final T a) throws Exception {
		waitFor(() -> text(a).contains("致电酒店"));
		return a;
	}

	/** AppRun.waitFor, but the main looper's clock moves on too (the app posts some replies delayed). */
	static void waitFor(final Callable<Boolean> condition) throws Exception {
		AppRun.waitFor(() -> {
			// Moves the main looper clock 10 ms each round so delayed posts run; the 15 s bound of
			// AppRun.waitFor still holds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			return condition.call();
		});
	}

	static String text(Activity a) {
		return AppRun.texts(a.getWindow().getDecorView());
	}

	static TextView tv(Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	/** "start-end" of the first span in the view's text coloured with colour resource res. */
	static String span(TextView view, int res) {
		Spanned text = (Spanned) view.getText();
		int colour = view.getResources().getColor(res);
		for (ForegroundColorSpan s : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
			if (s.getForegroundColor() == colour) {
				// The first span in that exact colour wins; the end is exclusive. "none" when no
				// span has it.
				return text.getSpanStart(s) + "-" + text.getSpanEnd(s);
			}
		}
		return "none";
	}

	/** The shown day cell of the given day of the month, in a month calendar. */
	static View day(View v, int dayOfMonth) {
		// Hidden cells are skipped, so a hidden cell with the same day number is never returned;
		// search is depth first.
		if (v.getId() == R.id.layout_days && v.isShown()
				&& ((LunarCalendar) v.getTag(R.id.view_date)).getGregorianDate(Calendar.DAY_OF_MONTH) == dayOfMonth) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = day(((ViewGroup) v).getChildAt(i), dayOfMonth);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The drawable resource a view's background came from. */
	static int bg(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** Logs in as the app does after the phone check: the server's uid for the phone, stored. */
	static void login(Context context, String phone) throws Exception {
		HttpWork http = new HttpWork(context);
		// The code is taken from what the server prints while verifyPhone runs.
		String code = RegisterTest.sms(() -> http.verifyPhone("{\"phone_number\":\"" + phone + "\"}"));
		String reply = http.RegisterUser("{\"mobile\":\"" + phone + "\",\"verify_code\":\"" + code + "\"}");
		PreferencesData.setUid(context, SystemUtils.ParseJson(reply, "uid"));
	}

	/** Taps the call view, checks the confirm dialog's message, confirms and returns the number dialled. */
	static String call(Activity a, View callView, String message) {
		callView.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(message, ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.right_button).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		// The data is a tel: URI; its scheme-specific part is the bare number.
		return dial.getData().getSchemeSpecificPart();
	}
}
