package utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 当前版本号 / 版本名, from the package manager.
 */
public class NewOldVer {

	public static int getVerCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// Gives 0 and "" when the package lookup fails; CheckUpdate then treats any positive
		// server version as newer.
		return info == null ? 0 : info.versionCode;
	}

	public static String getVerName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
