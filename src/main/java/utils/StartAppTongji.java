package utils;

import android.app.Activity;
import android.content.Context;

import commons.MyLog;

import network.HttpWork;

import push.RegisterMiPush;

/**
 * App start: reports start_app to the server off the UI thread and registers for push.
 * Made once, first thing in MainActivity.onCreate.
 */
public class StartAppTongji {

	public StartAppTongji(Activity activity) {
		// The application context lets the report thread outlive the activity without holding it.
		// Push registration runs on the calling thread.
		final Context context = activity.getApplicationContext();
		new Thread() {
			public void run() {
				String result = HttpWork.getInstance(context).startApp();
				MyLog.v("tag_5", "start_app result = " + result);
			};
		}.start();
		// 注册小米推送
		new RegisterMiPush(context).initMiPush();
	}
}
