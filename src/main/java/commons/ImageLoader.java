package commons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 网络图片加载: downloads off the UI thread (HttpURLConnection, so the JVM proxy settings
 * apply), keeps bitmaps in a memory cache and shows the placeholder while loading and on
 * failure. A result is dropped when its ImageView was given another url meanwhile.
 * ImageAsync shows album thumbnails through the same cache and threads.
 * Call displayImage on the UI thread.
 */
public class ImageLoader {

	private static ImageLoader instance;

	private LruCache<Object, Bitmap> memoryCache;
	private ExecutorService pool;
	private Handler handler = new Handler(Looper.getMainLooper());
	// the url (or photo id) each ImageView should show now
	private Map<ImageView, Object> viewKeys = new WeakHashMap<ImageView, Object>();

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	private ImageLoader() {
		// Cache budget in bytes: one eighth of the heap, e.g. 64 MB of max memory gives 8 MB.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		memoryCache = new LruCache<Object, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(Object key, Bitmap bitmap) {
				// Counts bytes per entry to match the byte budget; a 1280x960 bitmap at 4 bytes
				// per pixel counts 4,915,200.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		// Three daemon threads share all loads; further work waits in the queue.
		pool = Executors.newFixedThreadPool(3, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "ImageLoader");
				t.setDaemon(true);
				return t;
			}
		});
	}

	public void displayImage(final String url, final ImageView imageView, final int res) {
		if (TextUtils.isEmpty(url)) {
			// Overwrites the view's key, so a load still pending for its old url is dropped.
			viewKeys.put(imageView, "");
			showRes(imageView, res);
			return;
		}
		load(url, imageView, res, new Callable<Bitmap>() {
			@Override
			public Bitmap call() throws IOException {
				return download(url);
			}
		});
	}

	/**
	 * Shows the cached bitmap of key, else res while source reads it on a pool thread.
	 */
	void load(final Object key, final ImageView imageView, final int res, final Callable<Bitmap> source) {
		// The key is recorded first because the main-thread check below compares against it.
		viewKeys.put(imageView, key);
		Bitmap cached = memoryCache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		showRes(imageView, res);
		pool.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap loaded = null;
				try {
					loaded = source.call();
				} catch (Exception e) {
					MyLog.e("ImageLoader", key + " : " + e);
				}
				if (loaded != null) {
					// Failed loads are not cached, so the next display of the same key retries.
					memoryCache.put(key, loaded);
				}
				final Bitmap bitmap = loaded;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// the view was reused for another image
						if (!key.equals(viewKeys.get(imageView))) {
							return;
						}
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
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

	private Bitmap download(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status other than 200 returns null, which shows res.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			byte[] data = out.toByteArray();

			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the bounds, so the sampled second decode can keep memory
			// bounded.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			return BitmapFactory.decodeByteArray(data, 0, data.length, PicUtils.sampled(options));
		} finally {
			conn.disconnect();
		}
	}
}
