package commons;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.util.concurrent.Callable;

/**
 * 相册缩略图加载: the MediaStore thumbnail of an image id, read off the UI thread and kept in
 * ImageLoader's memory cache. res (0 = none) shows while loading and on failure. Call on the UI
 * thread.
 */
public class ImageAsync {

	private static ImageAsync instance;

	private ContentResolver resolver;
	private ImageLoader loader;

	public static synchronized ImageAsync getInstance(Context context) {
		if (instance == null) {
			// Holds the application context, so the singleton never keeps an Activity.
			instance = new ImageAsync(context.getApplicationContext());
		}
		return instance;
	}

	private ImageAsync(Context context) {
		resolver = context.getContentResolver();
		loader = ImageLoader.getInstance(context);
	}

	public void displayImage(final long photoId, final ImageView imageView, final int res) {
		// photoId is boxed to a Long key, so thumbnails never collide with url keys in the shared
		// cache.
		loader.load(photoId, imageView, res, new Callable<Bitmap>() {
			@Override
			public Bitmap call() {
				// A null thumbnail leaves res shown.
				return MediaStore.Images.Thumbnails.getThumbnail(resolver, photoId,
						MediaStore.Images.Thumbnails.MINI_KIND, null);
			}
		});
	}
}
