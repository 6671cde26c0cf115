/*
 * Drives the hotel photo wall with Robolectric. It opens the wall from a hotel detail's photo
 * counter, checks the text of the pages the pager has laid out, double-taps an image and expects
 * its matrix scale to double, then recreates the activity and leaves through the page's back
 * button. page finds a laid-out pager child by the index it shows, and scale reads the image's
 * horizontal scale. Both are polled through Screens.waitFor, because pages and bitmaps arrive only
 * after background work posts back to the main looper.
 */
package scheduledetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import support.AppRun;
import view.MatrixImageView;
import xlk.hotel.helper.beijing.R;

@RunWith(RobolectricTestRunner.class)
public class PhotoWallTest {

	/**
	 * Runs after each test so that the request and image threads post back now, not into the next
	 * test's looper.
	 */
	@After
	public void settle() throws Exception {
		AppRun.settle();
	}

	/** The photo counter opens the wall: pages with index/total and description, a zoomable image, back. */
	@Test
	public void pagesZoomAndBack() throws Exception {
		HotelDetailActivity d = Screens.hotel(Screens.list(1), "101");
		d.findViewById(R.id.tv_hotel_photo_wall).performClick();
		ActivityController<HotelPhotoWallActivity> shown = Robolectric.buildActivity(HotelPhotoWallActivity.class,
				shadowOf(d).getNextStartedActivity()).setup();
		final HotelPhotoWallActivity wall = shown.get();
		Screens.waitFor(() -> page(wall, "1") != null);
		assertEquals("京华国际大酒店\n1\n/\n5\n酒店外景\n", AppRun.texts(page(wall, "1")));
		((ViewPager) wall.findViewById(R.id.vp_photo_wall)).setCurrentItem(2);
		Screens.waitFor(() -> page(wall, "3") != null);
		final View third = page(wall, "3");
		assertEquals("京华国际大酒店\n3\n/\n5\n金色大厅\n", AppRun.texts(third));

		final MatrixImageView image = (MatrixImageView) third.findViewById(R.id.iv_content_pic);
		// The scale is only meaningful once a bitmap is set and the view has been measured.
		Screens.waitFor(() -> image.getDrawable() instanceof BitmapDrawable && image.getWidth() > 0);
		float fit = scale(image);
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP };
		// The taps come at t, t+60, t+120 and t+180 ms, all at point (100,100).
		for (int i = 0; i < 4; i++) { // a double tap
			image.dispatchTouchEvent(MotionEvent.obtain(t, t + 60 * i, actions[i], 100, 100, 0));
		}
		// The tolerance absorbs float rounding in the matrix values.
		assertEquals(2 * fit, scale(image), 1e-4);

		// turned: the pages the fragment manager makes again keep their index and total
		final HotelPhotoWallActivity turned = shown.recreate().get();
		// The recreated activity gets new views, so the page is looked up and waited for again.
		Screens.waitFor(() -> page(turned, "3") != null);
		assertEquals("京华国际大酒店\n3\n/\n5\n金色大厅\n", AppRun.texts(page(turned, "3")));
		// Each page carries its own back button.
		page(turned, "3").findViewById(R.id.iv_back).performClick();
		assertTrue(turned.isFinishing());
	}

	/** The page of the pager that shows this index. */
	private static View page(HotelPhotoWallActivity wall, String index) {
		ViewPager pager = (ViewPager) wall.findViewById(R.id.vp_photo_wall);
		// Only children the pager currently holds are scanned, so a page that has not been created
		// yet gives null, and callers poll.
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView tv = (TextView) pager.getChildAt(i).findViewById(R.id.tv_index);
			if (tv != null && index.equals(tv.getText().toString())) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Reads the x scale of the image matrix, in the same way before and after the taps.
	 */
	private static float scale(MatrixImageView image) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}
}
