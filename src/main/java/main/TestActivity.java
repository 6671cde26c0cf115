/*
 * Shows a diagnostic page listing the version code and name, channel, device id and server
 * address, read from BaseRequest and HttpWork. It also shows whether logging is on, according to
 * MyLog.myDebug.
 */
package main;

import android.os.Bundle;
import android.widget.TextView;

import base.BaseActivity;

import commons.MyLog;

import network.BaseRequest;
import network.HttpWork;

import xlk.hotel.helper.beijing.R;

public class TestActivity extends BaseActivity {
	private TextView mTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.test_activity);
		mTextView=(TextView) findViewById(R.id.text);
		setAllMessage();
	}

	private void setAllMessage() {
		BaseRequest baseRequest=BaseRequest.getInstance(this);
		String mString="VersionCode："+baseRequest.getVerCode()+"\n"
				+ "VersionName："+baseRequest.getVerName()+"\n"
				+"友盟渠道："+baseRequest.getChannel()+"\n"
				+"设备id："+baseRequest.getDeviceId()+"\n"
				+"服务器地址："+HttpWork.httpUrl;
		// Adds one last line that reads opened when MyLog.myDebug is true and closed otherwise.
		if (MyLog.myDebug) {
			mString+="\n日志是否打开：log已打开";
		}else {
			mString+="\n日志是否打开：log已关闭";
		}
		mTextView.setText(mString);
	}
}
