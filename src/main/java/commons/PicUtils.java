package commons;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理: size limit, compressing a photo for upload, saving a bitmap.
 */
public class PicUtils {

	public static final int TWO_MB = 2 * 1024 * 1024;

	/**
	 * Longest side of a compressed or downloaded picture, in px.
	 */
	private static final int MAX_SIDE = 1280;

	/**
	 * 压缩图片: writes a smaller JPEG copy beside the file ("name_c.jpg", keeping the EXIF
	 * orientation) and returns its path; returns the given path when it cannot be read.
	 */
	public static String compressBm(String path) {
		if (!new File(path).isFile()) {
			return path;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Zero bounds mean BitmapFactory could not read the file as a picture.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return path;
		}
		Bitmap bm = BitmapFactory.decodeFile(path, sampled(options));
		if (bm == null) {
			return path;
		}
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps a name like ".jpg" whole instead of emptying it.
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		String newPath = new File(new File(path).getParentFile(), name + "_c.jpg").getPath();
		boolean saved = save(bm, newPath, 80);
		// Recycled as soon as it is written; bm must not be used after this point.
		bm.recycle();
		if (!saved) {
			return path;
		}
		// 旋转角度 is read from the copy later, so it keeps the original's
		try {
			String orientation = new ExifInterface(path)
					.getAttribute(ExifInterface.TAG_ORIENTATION);
			if (orientation != null) {
				ExifInterface exif = new ExifInterface(newPath);
				exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
				exif.saveAttributes();
			}
		} catch (IOException e) {
			// An EXIF failure still returns newPath; only the orientation is lost.
			e.printStackTrace();
		}
		return newPath;
	}

	/**
	 * Decode options for a picture of the given bounds, halved until its longest side is at most
	 * MAX_SIDE.
	 */
	static BitmapFactory.Options sampled(BitmapFactory.Options bounds) {
		int scale = 1;
		// Example: 4000x3000 gives 4000, then 2000, then 1000 which is at most 1280, so scale is
		// 4. Only powers of two are used.
		while (Math.max(bounds.outWidth, bounds.outHeight) / scale > MAX_SIDE) {
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return options;
	}

	/**
	 * 保存图片 as JPEG at path (the file is replaced)
	 */
	public static void saveBitmapToSdcard(Bitmap bitmap, String path) {
		save(bitmap, path, 90);
	}

	private static boolean save(Bitmap bitmap, String path, int quality) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// Returns false when compress fails; the stream is closed either way.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
