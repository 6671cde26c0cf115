package commons;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 相册缩略图加载: the MediaStore thumbnail of an image id, read off the UI thread and kept in a
 * memory cache. res (0 = none) shows while loading and on failure. Call on the UI thread.
 */
public class ImageAsync {

	private static ImageAsync instance;

	private ContentResolver resolver;
	private LruCache<Long, Bitmap> memoryCache;
	private ExecutorService pool;
	private Handler handler = new Handler(Looper.getMainLooper());
	// the image id each ImageView should show now
	private Map<ImageView, Long> viewIds = new WeakHashMap<ImageView, Long>();

	public static synchronized ImageAsync getInstance(Context context) {
		if (instance == null) {
			instance = new ImageAsync(context.getApplicationContext());
		}
		return instance;
	}

	private ImageAsync(Context context) {
		resolver = context.getContentResolver();
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 16);
		memoryCache = new LruCache<Long, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(Long key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		pool = Executors.newFixedThreadPool(2, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "ImageAsync");
				t.setDaemon(true);
				return t;
			}
		});
	}

	public void displayImage(final long photoId, final ImageView imageView, final int res) {
		viewIds.put(imageView, photoId);
		Bitmap cached = memoryCache.get(photoId);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		showRes(imageView, res);
		pool.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver, photoId,
							MediaStore.Images.Thumbnails.MINI_KIND, null);
				} catch (Exception e) {
					MyLog.e("ImageAsync", photoId + " : " + e);
				}
				if (bitmap != null) {
					memoryCache.put(photoId, bitmap);
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// the view was reused for another image
						Long current = viewIds.get(imageView);
						if (current == null || current.longValue() != photoId) {
							return;
						}
						if (result != null) {
							imageView.setImageBitmap(result);
						} else {
							showRes(imageView, res);
						}
					}
				});
			}
		});
	}

	private void showRes(ImageView imageView, int res) {
		if (res != 0) {
			imageView.setImageResource(res);
		} else {
			imageView.setImageDrawable(null);
		}
	}
}
