/*
 * Drives the cash-back form end to end under Robolectric, against the local server that AppRun
 * starts. A logged-out phone check leads to the applications list, the list opens the form for a
 * result, and that result makes the list reload and show the new application. A second test walks
 * the submit checks in the order the form applies them and ends on a server refusal. A third feeds
 * the photo album from a content provider backed by static rows. Activities are chained by hand:
 * each started intent is taken from its shadow and built, and results are handed back with
 * receiveResult.
 */
package userInfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import bean.HotelItem;

import control.SelectPhotoDetail;
import control.SelectPhotoList;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import scheduledetails.RegisterActivity;
import scheduledetails.RegisterTest;
import static scheduledetails.RegisterTest.toast;
import support.AppRun;
import support.QueryProvider;
import xlk.hotel.helper.beijing.R;

/** The cash-back application form. */
@RunWith(RobolectricTestRunner.class)
public class ApplyCashBackTest {

	/**
	 * Calls AppRun.settle after every test, whether the test passed or failed.
	 */
	@After
	public void settle() throws Exception {
		AppRun.settle();
	}

	@Test
	public void applyFromTheEmptyListThenTheListShowsIt() throws Exception {
		// The form and the list both talk to this server, so it must be up before any screen is
		// built.
		AppRun.startServer();
		// cash back while logged out (hotel or hall screen): phone check, then the list
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				RegisterActivity.class).putExtra(RegisterActivity.KEY_FROM, RegisterActivity.CASH_BACK_LIST)).setup().get();
		// Passing the phone check with this number logs the device in, and the register screen
		// then starts the list itself; that intent is taken next from its shadow.
		RegisterTest.register(register, "13600136000");
		CashStatusList list = Robolectric.buildActivity(CashStatusList.class,
				shadowOf(register).getNextStartedActivity()).setup().get();
		// The empty list offers the apply button, and waiting for its text means the list's load
		// has finished before the button is tapped.
		waitForText(list, "立即申请返现");
		list.findViewById(R.id.button).performClick();
		// Kept so that the form's result can be returned to the list later, which brings on the
		// reload checked at the end.
		IntentForResult toApply = shadowOf(list).getNextStartedActivityForResult();
		ApplyCashBack apply = Robolectric.buildActivity(ApplyCashBack.class, toApply.intent).setup().get();
		// Before any input, only the labels and the 2% rule text show; the totals are still blank.
		assertTrue(screen(apply).contains("婚宴总额\n返现金额\n返婚宴总额的2%\n"));

		text(apply, R.id.edt_user_name, "张三");
		text(apply, R.id.edt_user_phone, "13600136000");
		tables(apply, "3888", "12");
		// 3888 per table times 12 tables gives 46656, and 2% of that is 933.12, shown as 933.
		assertEquals("46656元", text(apply, R.id.tv_total_price, null));
		assertEquals("933元", text(apply, R.id.tv_cash_back, null));
		pickNextYear(apply);

		// The hotel is chosen on a search screen started for a result; typing into its search box
		// fills a suggestion list, and its first row is tapped.
		apply.findViewById(R.id.tv_hotel_name).performClick();
		IntentForResult toHotel = shadowOf(apply).getNextStartedActivityForResult();
		SelectHotelActivity select = Robolectric.buildActivity(SelectHotelActivity.class, toHotel.intent).setup().get();
		((TextView) select.findViewById(R.id.search_edit)).setText("王府");
		ListView tips = (ListView) select.findViewById(R.id.list_view);
		AppRun.waitFor(() -> tips.getAdapter() != null && tips.getAdapter().getCount() > 0);
		tips.getAdapter().getView(0, null, tips).performClick(); // 王府华庭酒店
		// The select screen's result code and intent are handed back by hand, since each activity
		// here is built on its own.
		shadowOf(apply).receiveResult(toHotel.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("王府华庭酒店", text(apply, R.id.tv_hotel_name, null));

		// the album, as the picker returns a photo
		apply.findViewById(R.id.iv_upload_img).performClick();
		// Tapping the upload image opens a chooser dialog, and its bucket row starts the album for
		// a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_photo_bucket).performClick();
		IntentForResult toAlbum = shadowOf(apply).getNextStartedActivityForResult();
		String path = photo("contract.jpg").getPath();
		// The album answers with a JSON array of photoId and path in the photoList extra; one
		// entry with the cache file's path means one picked photo.
		shadowOf(apply).receiveResult(toAlbum.intent, Activity.RESULT_OK,
				new Intent().putExtra("photoList", "[{\"photoId\":\"7\",\"path\":\"" + path + "\"}]"));
		// Once a photo is set, the form ends with the preview hint, the re-upload link and the
		// submit button.
		assertTrue(screen(apply).endsWith("点击预览\n重新上传\n提交申请\n"));
		apply.findViewById(R.id.iv_upload_img).performClick(); // preview
		Intent large = shadowOf(apply).getNextStartedActivity();
		assertEquals(path, large.getStringExtra("KEY_IMAGE_URL"));
		assertEquals(1, large.getIntExtra("KEY_URL_TYPE", 0)); // a local file
		// the camera, then given up: it writes elsewhere, and the album's photo stays as it was
		byte[] picked = Files.readAllBytes(new File(path).toPath());
		// With storage reported as mounted, the camera intent carries an EXTRA_OUTPUT URI naming
		// where the camera should write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		apply.findViewById(R.id.tv_reupload).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_photo_camera).performClick();
		IntentForResult camera = shadowOf(apply).getNextStartedActivityForResult();
		// The camera target must differ from the album photo; otherwise a capture would write over
		// the chosen file.
		assertNotEquals(path, ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(apply).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		// Lets any work started by the cancelled result finish before the file is compared.
		AppRun.settle();
		// The bytes read before the camera run must equal the file's bytes now, which shows the
		// cancelled capture left the album photo untouched.
		assertArrayEquals(picked, Files.readAllBytes(new File(path).toPath()));

		// With every field filled, submit must give the waiting-for-review toast, and the form
		// then closes.
		toast("您已提交申请，请等待客服审核", apply.findViewById(R.id.btn_submit));
		assertTrue(apply.isFinishing());
		// The form's result code goes back to the list through the saved request intent, and the
		// list reloads to show the pending status.
		shadowOf(list).receiveResult(toApply.intent, shadowOf(apply).getResultCode(), null);
		waitForText(list, "审核中");
		// Expanding the status shows the submitted values; here the date has zero-padded month and
		// day, unlike the picker's text on the form.
		list.findViewById(R.id.open_status).performClick();
		waitForText(list, "提交申请\n姓　　名：张三\n婚　　期：" + nextYear("yyyy年MM月dd日") + "\n酒　　店：王府华庭酒店\n单桌价格：3888元\n"
				+ "宴会桌数：12桌\n婚宴总额：46656元\n返现金额：933元\n");
	}

	@Test
	public void checksTotalsAndRefusal() throws Exception {
		// The form is opened directly, with no phone check, so no user is registered for this
		// device when the final submit is made.
		AppRun.startServer();
		ApplyCashBack apply = Robolectric.buildActivity(ApplyCashBack.class,
				new Intent(RuntimeEnvironment.getApplication(), ApplyCashBack.class)).setup().get();
		// Submit is tried after each fix. The expected messages follow the form's order of checks:
		// name, phone, wedding date, hotel, table count, table price, photo.
		View submit = apply.findViewById(R.id.btn_submit);
		toast("请输入您的真实姓名", submit);
		text(apply, R.id.edt_user_name, "李四");
		// Ten digits are one short, so the phone check refuses this number.
		text(apply, R.id.edt_user_phone, "1360013600");
		toast("请确认您手机号是否正确", submit);
		text(apply, R.id.edt_user_phone, "13600136001");
		toast("请确认您的宴会时间", submit);
		pickNextYear(apply);
		toast("请确认酒店名称", submit);
		HotelItem hotel = new HotelItem();
		hotel.sid = "101";
		hotel.sname = "京华国际大酒店";
		apply.findViewById(R.id.tv_hotel_name).performClick();
		// A HotelItem with sid and name is returned with result code 100 in the SelectHotel extra,
		// which skips the search screen.
		shadowOf(apply).receiveResult(shadowOf(apply).getNextStartedActivityForResult().intent, 100, new Intent().putExtra("SelectHotel", hotel));
		toast("请确认宴会桌数", submit);
		// a count of 0 is refused and cleared
		TextView num = (TextView) apply.findViewById(R.id.layout_table_num).findViewById(R.id.edt_content);
		// The count field is the edt_content view inside the table-number layout. The toast is
		// reset so that the latest toast can only come from typing 0, which is refused as the text
		// changes, not on submit.
		ShadowToast.reset();
		num.setText("0");
		assertEquals("请确认宴会桌数是否正确！", ShadowToast.getTextOfLatestToast());
		assertEquals("", num.getText().toString());
		num.setText("25");
		toast("请确认单桌价", submit);
		tables(apply, "1001", "25");
		// 1001 times 25 is 25025, and 2% of that is 500.5.
		assertEquals("25025元", text(apply, R.id.tv_total_price, null));
		assertEquals("501元", text(apply, R.id.tv_cash_back, null)); // 500.5 rounds half up
		toast("请上传合同或收据凭证图片", submit);

		// the camera writes the photo where the app asked it to (a phone with its storage mounted)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Storage is mounted so the camera option hands out an output file.
		apply.findViewById(R.id.iv_upload_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_photo_camera).performClick();
		IntentForResult camera = shadowOf(apply).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera intent's output URI is read back as a file path; moving a freshly written
		// JPEG there plays the camera's capture.
		File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo("x.jpg").renameTo(shot);
		shadowOf(apply).receiveResult(camera.intent, Activity.RESULT_OK, null);
		View previewTips = apply.findViewById(R.id.tv_preview_tips);
		// The preview hint turns visible only once the returned photo is taken up, so submit waits
		// for it.
		AppRun.waitFor(() -> previewTips.getVisibility() == View.VISIBLE);
		// nobody registered on this phone: the server refuses, the form stays
		toast("申请失败，请稍后重试！", submit);
		// A refused submit leaves the form open for another try.
		assertFalse(apply.isFinishing());
	}

	/** The phone's pictures: rows of _id, bucket_id, bucket_display_name, _data; a bucket_id selection picks one bucket. */
	public static class Pictures extends QueryProvider {
		/**
		 * Shared by every query on this provider and set by a test before the album opens;
		 * replacing it mid-test changes what later queries return.
		 */
		static Object[][] rows = {};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Rows are filtered by bucket first, then projected onto the requested columns.
			List<String> columns = Arrays.asList("_id", "bucket_id", "bucket_display_name", "_data");
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Object[] row : rows) {
				// With no selection, every row is kept. Otherwise the bucket id comes from args[0]
				// when args are given, or else from the selection's digits, so "bucket_id=2" with
				// no args keeps only rows whose bucket_id is 2.
				if (selection == null || (args != null ? args[0] : selection.replaceAll("\\D", "")).equals(String.valueOf(row[1]))) {
					Object[] out = new Object[projection.length];
					for (int i = 0; i < projection.length; i++) {
						// A requested column outside the four known ones gets 0, so a projection
						// asking for other columns still gets a value in every cell.
						out[i] = columns.contains(projection[i]) ? row[columns.indexOf(projection[i])] : 0;
					}
					cursor.addRow(out);
				}
			}
			return cursor;
		}
	}

	/** The album: its buckets (one has no name), and a bucket whose pictures are gone by the time it opens. */
	@Test
	public void albumBuckets() throws Exception {
		// Two pictures in two buckets, the second with no display name, so the album must list two
		// buckets.
		Pictures.rows = new Object[][] {{7L, 1L, "Camera", "/sdcard/DCIM/a.jpg"}, {8L, 2L, null, "/sdcard/b.jpg"}};
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
		SelectPhotoList list = Robolectric.buildActivity(SelectPhotoList.class).setup().get();
		ListView buckets = (ListView) list.findViewById(R.id.istView);
		AppRun.waitFor(() -> buckets.getAdapter() != null);
		assertEquals(2, buckets.getAdapter().getCount());
		// Emptied before the bucket opens, so the detail screen's own query finds nothing and its
		// grid must show zero pictures.
		Pictures.rows = new Object[0][];
		// performItemClick with a null view at position 0 opens the first bucket, as tapping the
		// row would.
		buckets.performItemClick(null, 0, 0);
		SelectPhotoDetail detail = Robolectric.buildActivity(SelectPhotoDetail.class, shadowOf(list).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) detail.findViewById(R.id.grid_view);
		AppRun.waitFor(() -> grid.getAdapter() != null);
		assertEquals(0, grid.getAdapter().getCount());
	}

	/** A small JPEG in the app's cache, standing for a photo on the phone. */
	static File photo(String name) throws Exception {
		// Written to the app cache under the given name, replacing any earlier file of that name;
		// CashStatusListTest also uses it for its upload.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366aa);
		FileOutputStream out = new FileOutputStream(file);
		// JPEG at quality 90 gives a real, decodable image for the screens that load it.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** Picks today's day and month of next year in the date picker. */
	private static void pickNextYear(ApplyCashBack apply) {
		// The wedding-time row opens a date dialog. One tap on the year's down arrow moves it to
		// next year, and the right button confirms.
		apply.findViewById(R.id.layout_wedding_time).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		picker.findViewById(R.id.year_arrow_down).performClick();
		picker.findViewById(R.id.right_button).performClick();
		// The form shows the date without zero padding for month and day.
		assertEquals(nextYear("yyyy年M月d日"), text(apply, R.id.tv_wedding_time, null));
	}

	private static String nextYear(String pattern) {
		// Calendar.add clamps the day when needed, so on 29 February the result is 28 February of
		// the next year.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.YEAR, 1);
		return new SimpleDateFormat(pattern).format(day.getTime());
	}

	/**
	 * The price is set first, then the count, each in the edt_content view inside its own layout;
	 * the assertions read the totals the form derives from these texts.
	 */
	private static void tables(ApplyCashBack apply, String price, String count) {
		((TextView) apply.findViewById(R.id.layout_table_price).findViewById(R.id.edt_content)).setText(price);
		((TextView) apply.findViewById(R.id.layout_table_num).findViewById(R.id.edt_content)).setText(count);
	}

	/** Sets the text of a view when text is not null; returns its text. */
	private static String text(Activity activity, int id, String text) {
		TextView view = (TextView) activity.findViewById(id);
		// A null text makes this a read-only lookup, which the assertions use for totals and
		// names.
		if (text != null) {
			view.setText(text);
		}
		return view.getText().toString();
	}

	static String screen(Activity activity) {
		// The whole window's texts as one string, which the assertions read as one line per text
		// view.
		return AppRun.texts(activity.getWindow().getDecorView());
	}

	static void waitForText(final Activity activity, final String text) throws Exception {
		// Waits until the window text contains the given text, which may span several lines.
		AppRun.waitFor(() -> screen(activity).contains(text));
	}
}
