/*
 * Stand-in for the Xiaomi push SDK (a push server that commands devices, which cannot be had
 * here): the app's receiver base. A broadcast with
 * a MiPushMessage under KEY_MESSAGE reaches onReceiveMessage; one with a MiPushCommandMessage
 * under KEY_COMMAND reaches onCommandResult.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
	public static final String KEY_MESSAGE = "key_message";
	public static final String KEY_COMMAND = "key_command";

	@Override
	public void onReceive(Context context, Intent intent) {
		Object message = intent.getSerializableExtra(KEY_MESSAGE);
		Object command = intent.getSerializableExtra(KEY_COMMAND);
		if (message instanceof MiPushMessage) {
			onReceiveMessage(context, (MiPushMessage) message);
		}
		if (command instanceof MiPushCommandMessage) {
			onCommandResult(context, (MiPushCommandMessage) command);
		}
	}

	public abstract void onReceiveMessage(Context context, MiPushMessage message);

	public abstract void onCommandResult(Context context, MiPushCommandMessage message);
}
