package userInfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import commons.ClickUtils;
import commons.MyLog;
import commons.Value;

import control.MyProgress;

import java.lang.reflect.Type;
import java.util.HashMap;

import main.TestActivity;

import network.CheckUpdate;
import network.HttpWork;

import utils.NewOldVer;

import xlk.hotel.helper.beijing.R;

public class About extends BaseActivity{
	
	private Gson gson = new Gson();
	private MyProgress myProgress;
	private int clickCount = 0;
	private LinearLayout thisLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setView(R.layout.about_layout);
		
		String title = getIntent().getStringExtra("title");
		if(!TextUtils.isEmpty(title)) {
			setTitle(title);
		}
		
		myProgress = new MyProgress(About.this);
		
		TextView ver_code = (TextView) findViewById(R.id.ver_code);
		String ver = NewOldVer.getVerName(About.this);
		ver = getString(R.string.version_name).replace("X", ver);
		ver_code.setText(ver);
		//检查更新
		Button check_update = (Button) findViewById(R.id.check_update);
		check_update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Value.isDownLoading) {
					Toast.makeText(About.this, "正在下载更新包", Toast.LENGTH_SHORT).show();
				} else {
					myProgress.showProgress();
					myProgress.setText("正在检查更新……");
					CheckUpdate check = new CheckUpdate(About.this);
					check.setMsgHandler(mHandler);
					check.setCheckEveryDay(false);
					check.initUpdate();
				}
			}
		});
		
		// Update notes are kept in a static field, so they are fetched once per process; later
		// visits skip the network and go straight to message SUCCESS, which fills the text view.
		if(Value.update_content == null) {
			showProgress();
			getUpdateContent();
		}else {
			mHandler.sendEmptyMessage(Value.SUCCESS);
		}
		
		thisLayout = (LinearLayout) findViewById(R.id.thisLayout);
		thisLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hidden entry to TestActivity: it opens only after more than three fast double
				// clicks in a row, and any slower click sets the count back to zero.
				if(ClickUtils.isFastDoubleClick()) {
					clickCount++;
					if (clickCount>3) {
						Intent intent = new Intent(About.this, TestActivity.class);
						startActivity(intent);
					}
				}else {
					clickCount = 0;
				}
			}
		});
	}
	
	/**
	 * Message codes: SUCCESS shows the cached update notes, NO_NET shows the no-network view,
	 * SHOW_DOWN_DIALOG and HAVE_NO_UPDATE close the check-update progress, and HAVE_NO_UPDATE
	 * also reports that the app is already up to date.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Value.SUCCESS) {
				removeProgress();
				TextView content = (TextView) findViewById(R.id.content);
				content.setText(Value.update_content);
			}else if (msg.what == Value.NO_NET) {
				showNoNetView();
			}else if (msg.what == Value.SHOW_DOWN_DIALOG) {
				myProgress.dismiss();
			}else if (msg.what == Value.HAVE_NO_UPDATE) {
				myProgress.dismiss();
				Toast.makeText(About.this, "已经是最新版本！", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private void getUpdateContent() {
		int ver_code = NewOldVer.getVerCode(About.this);
		String pkg_name = this.getPackageName();
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ver_code", ver_code+"");
		map.put("pkg_name", pkg_name);
		
		final String jsonStr = gson.toJson(map);
		
		// The request runs off the main thread. Results come back only as handler messages,
		// because views must not be touched from this thread.
		new Thread() {
			@Override
			public void run() {
				String result = HttpWork.getInstance(About.this).getUpdateContent(jsonStr);
				MyLog.v("tag_2", "更新内容jsonStr = "+jsonStr);
				MyLog.v("tag_2", "更新内容result = "+result);
				
				// A null result means the request failed, so the no-network view is shown and
				// update_content stays null; the next time the screen opens it tries again.
				if(result == null) {
					mHandler.sendEmptyMessage(Value.NO_NET);
				}else {
					HashMap<String, String> map = null;
					Type type = new TypeToken<HashMap<String, String>>(){}.getType();
					try {
						map = gson.fromJson(result, type);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					// The reply must be a flat JSON object of strings; any other reply counts as
					// a failed request. If it has no "content" key, update_content becomes null
					// again and the text view is cleared.
					if (map == null) {
						mHandler.sendEmptyMessage(Value.NO_NET);
						return;
					}
					Value.update_content = map.get("content");
					mHandler.sendEmptyMessage(Value.SUCCESS);
				}
			};
		}.start();
	}
}
