/*
 * Stand-in for the Xiaomi push SDK (a push server that commands devices, which cannot be had
 * here): registration answers the app's own receiver
 * (the manifest's) with a register result, code 0 and a reg id made from the app id and package.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {

	public static final String COMMAND_REGISTER = "register";
	public static final String COMMAND_SET_ALIAS = "set-alias";
	public static final String COMMAND_UNSET_ALIAS = "unset-alias";
	public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
	public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe-topic";
	public static final String COMMAND_SET_ACCEPT_TIME = "accept-time";

	public static void registerPush(Context context, String appId, String appKey) {
		String regId = UUID.nameUUIDFromBytes((appId + "/" + context.getPackageName()).getBytes()).toString();
		Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushMessageReceiver.KEY_COMMAND,
				new MiPushCommandMessage(COMMAND_REGISTER, 0L, Collections.singletonList(regId)));
		context.sendBroadcast(intent);
	}
}
