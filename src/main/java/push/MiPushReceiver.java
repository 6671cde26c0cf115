/*
 * Receives MiPush SDK callbacks. An arriving message records its topic and alias and passes its
 * content to clickMsg, which reads msg_key and a nested key2 JSON object to open a web page, the
 * hotel detail screen or the cash-back list. Successful command results update the alias, topic
 * and accept-time fields. A successful registration sends the new registration id to the server on
 * a background thread through HttpWork.bindPushId.
 */
package push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import commons.MyLog;
import commons.PreferencesData;
import commons.SystemUtils;
import commons.Tongji;

import java.util.HashMap;
import java.util.List;

import network.HttpWork;

import scheduledetails.HotelDetailActivity;

import userInfo.CashStatusList;

public class MiPushReceiver extends PushMessageReceiver {
	private long mResultCode = -1;
	private String mReason;
	private String mCommand;
	private String mAlias;
	private String mTopic;
	private String mStartTime;
	private String mEndTime;
	/**
	 * Used by clickMsg to turn the key2 string into a map.
	 */
	private Gson gson = new Gson();

	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {
		String msgContent = message.getContent();
		mTopic = message.getTopic();
		mAlias = message.getAlias();
		
		MyLog.v("tag_1", "message.getContent() = " + message.getContent());
	
		clickMsg(context, msgContent);
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// The argument list may be null or short. A missing first or second argument becomes null
		// instead of throwing.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
				.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments
				.get(1) : null);
		if (MiPushClient.COMMAND_REGISTER.equals(command)) {
			// Only result code 0 counts as success; for any other code nothing is recorded or
			// sent.
			if (message.getResultCode() == 0L) {
				registerPush(context, cmdArg1);
			}
		} else if (MiPushClient.COMMAND_SET_ALIAS.equals(command)) {
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;
			}
		} else if (MiPushClient.COMMAND_UNSET_ALIAS.equals(command)) {
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;
			}
		} else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
			}
		} else if (MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
			}
		} else if (MiPushClient.COMMAND_SET_ACCEPT_TIME.equals(command)) {
			if (message.getResultCode() == 0L) {
				// Accept-time results carry the start in the first argument and the end in the
				// second.
				mStartTime = cmdArg1;
				mEndTime = cmdArg2;
			}
		}

	}

	/**
	 * 用户点击消息之后，进行的处理，根据msg_key不同，进行的跳转不同
	 * 
	 * @param context
	 * @param content
	 */
	private void clickMsg(Context context, String content) {
		if (!TextUtils.isEmpty(content)) {
			// Both values are read from the top-level content JSON. key2 is itself a JSON object
			// string, e.g. {"sid":"12","sname":"A"}, decoded below into a String map.
			String msg_key = SystemUtils.ParseJson(content, "msg_key");
			String key2 = SystemUtils.ParseJson(content, "key2");
			HashMap<String, String> map = null;
			if (!TextUtils.isEmpty(key2)) {
					map = gson.fromJson(key2,
							new TypeToken<HashMap<String, String>>() {
							}.getType());
			}
			Intent intent = new Intent();
			// A msg_key matching none of the three MessageKey constants leaves the message with no
			// action.
			if (msg_key.equals(MessageKey.open_url)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            intent.setAction(Intent.ACTION_VIEW);
	            
	            if (map != null && map.get("url") != null) {
	            	if (map.get("url").startsWith("http://")) {
	            	     intent.setData(Uri.parse(map.get("url")));
	            	     intent.addCategory(Intent.CATEGORY_BROWSABLE);
	            	     
	            	     context.startActivity(intent);
	            	}
				}
	            
			} else if (msg_key.equals(MessageKey.open_shop_detail)) {
				intent.setClass(context, HotelDetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //如果要在application中启动，增加此flag
				// sid and sname from key2 are passed on as the KEY_SID and KEY_SNAME extras.
				intent.putExtra("KEY_SID", map.get("sid"));
				intent.putExtra("KEY_SNAME", map.get("sname"));
				context.startActivity(intent);
			} else if (msg_key.equals(MessageKey.cash_back)) {
				Tongji.xx_08_01_01_01(context); //点击统计
				
				intent.setClass(context, CashStatusList.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //如果要在application中启动，增加此flag
				context.startActivity(intent);
			}

		}
	}

	/**
	 * 将RegId 传给服务器
	 * 
	 * @param context
	 */
	private void registerPush(Context context, String reg_id) {
		// The bind request is posted on a new Thread, not on the callback thread. Its result is
		// only logged, so a failed bind is not retried here.
		final HttpWork httpWork = HttpWork.getInstance(context);
		final Gson gson = new Gson();
		MyLog.v("tag_4", "reg_id = " + reg_id);
		final String reg_id_final = reg_id;

		new Thread() {
			public void run() {
				// Body for bind_push_id: the OS label, the registration id, the device id from
				// BaseRequest and the stored uid.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("phone_os", "android");
				map.put("reg_id", reg_id_final);
				map.put("IMEI", httpWork.baseRequest.getDeviceId());
				map.put("uid", PreferencesData.getUid(context));

				String jsonStr = "";
				jsonStr = gson.toJson(map);
				String result = httpWork.bindPushId(jsonStr);
				MyLog.v("tag_4", "bind_push_id -- jsonStr = " + jsonStr);
				MyLog.v("tag_4", "bind_push_id -- result = " + result);
			}
		}.start();

	}

}
