package main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import support.AppRun;

/**
 * The start (not a test; run with mvn test -Dtest=AppStart): opens the launcher activity against
 * the server stand-in, waits for the hotel list, prints the texts on screen and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppRun.startServer();
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Stop once the list has an adapter, or once neither loading nor creation is still
				// pending, so a failed load ends the wait too.
				return activity.mListView.getAdapter() != null || !activity.isGetData && !activity.isCreate;
			}
		});
		View root = activity.getWindow().getDecorView();
		// An explicit measure and layout give the views a size to draw into the 480x800 bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		System.out.println("---- on screen ----\n" + AppRun.texts(root) + "-------------------");
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, the project root under Maven.
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/start.png");
	}
}
