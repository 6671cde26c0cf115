package utils;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;

/**
 * 图片文件检查
 */
public class BitmapMyHelper {

	/**
	 * True when the file exists and decodes as a picture (MediaStore rows can outlive files).
	 */
	public static boolean verifyBitmap(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		if (!file.isFile() || file.length() <= 0) {
			return false;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the header, so no pixels are allocated; a file that doesn't decode leaves
		// outWidth at -1 and fails the check.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return options.outWidth > 0 && options.outHeight > 0;
	}
}
