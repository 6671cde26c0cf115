/*
 * Registers the app with the MiPush service, using the test app id and key when MyLog.isDebug() is
 * true and the release pair otherwise. Registration happens only when shouldInit finds the code
 * running in the app's main process.
 */
package push;

import android.app.ActivityManager;
import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

import commons.MyLog;

import java.util.List;

public class RegisterMiPush {

	public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
	public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
	public static final String APP_ID_TEST = "YOUR_MIPUSH_APP_ID_TEST";
    public static final String APP_KEY_TEST = "YOUR_MIPUSH_APP_KEY_TEST";
    private Context mContext;
	
	public RegisterMiPush(Context context) {
		mContext = context;
	}
	
	public void initMiPush() {
        if (shouldInit()) {
        	if (MyLog.isDebug()) {
                MiPushClient.registerPush(mContext, APP_ID_TEST, APP_KEY_TEST);
			} else {
				MiPushClient.registerPush(mContext, APP_ID, APP_KEY);
			}
        }
	}
	
	/**
	 * True only when the running-process list holds an entry with this process's pid whose name
	 * equals the package name. A secondary process such as one named pkg:remote gives false.
	 */
	private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = mContext.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
	
	
}
