/*
 * Collects a feedback message and contact details from the user and posts them to the server. The
 * send button checks both fields, shows a progress dialog and calls commit. commit sends the
 * request on a worker thread and posts COMMIT or COMMIT_FAIL to mHandler. The handler closes the
 * progress dialog on the main thread and then either closes the screen with a confirmation toast
 * or shows a failure toast. An optional "title" extra replaces the screen title.
 */
package userInfo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.google.gson.Gson;

import commons.MyLog;
import commons.PreferencesData;
import commons.SystemUtils;
import commons.Value;

import control.MyProgress;

import java.util.HashMap;

import network.HttpWork;

import xlk.hotel.helper.beijing.R;

public class FeedbackActivity extends BaseActivity {

	public HttpWork mHttpWork;
	private MyProgress myProgress;
	private Gson gson = new Gson();
	/**
	 * Message codes used only by mHandler in this activity; they only need to differ from each
	 * other.
	 */
	private final int COMMIT = 10;
	private final int COMMIT_FAIL = 11;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.feedback_layout);

		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			setTitle(title);
		}

		mHttpWork = HttpWork.getInstance(this);
		
		myProgress = new MyProgress(this);

		Button send_content = (Button) findViewById(R.id.send_content);
		send_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText content = (EditText) findViewById(R.id.content);
				// Both fields are trimmed, so input made only of spaces counts as empty. The
				// content is checked first, so its toast is the one shown when both fields are
				// empty.
				String contentStr = content.getText().toString().trim();
				EditText address = (EditText) findViewById(R.id.address);
				String addressStr = address.getText().toString().trim();
				if (TextUtils.isEmpty(contentStr)) {
					Toast.makeText(FeedbackActivity.this, "请输入反馈内容",Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(addressStr)) {
					Toast.makeText(FeedbackActivity.this, "请输入您的联系方式",Toast.LENGTH_SHORT).show();
				} else {
					myProgress.showProgress();
					myProgress.setText("正在提交反馈……");
					commit(contentStr, addressStr);
				}
			}
		});
		final TextView call_phone = (TextView) findViewById(R.id.call_phone);
		call_phone.setText("也可以拨打客服热线：4000000000");
		// When SystemUtils.isMiPad() is true, the hotline text is still shown but gets no click
		// listener, so tapping it does nothing.
		if (!SystemUtils.isMiPad()) {
			call_phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_DIAL opens the dialer with the number filled in and leaves placing
					// the call to the user.
					Uri numberUri = Uri.fromParts("tel", Value.customer_phone, null);
					Intent intent = new Intent(Intent.ACTION_DIAL, numberUri);
					startActivity(intent);
				}
			});
		}
	}

	private void commit(final String contentStr, final String address) {
		new Thread() {
			@Override
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uid", PreferencesData.getUid(FeedbackActivity.this));
				map.put("content", contentStr);
				map.put("address", address);
				String jsonStr = gson.toJson(map);
				String result = mHttpWork.feedback(jsonStr);
				MyLog.v("tag_1","提交反馈内容jsonStr = " + jsonStr);
				MyLog.v("tag_1","提交反馈内容result = " + result);
				// Only a reply of type "2" counts as sent; otherwise the screen stays with the text
				// for another try.
				mHandler.sendEmptyMessage("2".equals(SystemUtils.ParseJson(result, "type")) ? COMMIT : COMMIT_FAIL);
			}
		}.start();
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == COMMIT ) {
				myProgress.dismiss();
				Toast.makeText(FeedbackActivity.this, R.string.feed_back_commited, Toast.LENGTH_SHORT).show();
				finish();
			} else if (msg.what == COMMIT_FAIL) {
				myProgress.dismiss();
				Toast.makeText(FeedbackActivity.this, R.string.oper_fail, Toast.LENGTH_SHORT).show();
			}
		};
	};
}
