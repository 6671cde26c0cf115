/*
 * Stand-in for the Umeng analytics SDK (an analytics service that cannot be had here): an event
 * is recorded in the log and sent nowhere.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
		Log.i("MobclickAgent", "event " + eventId);
	}
}
