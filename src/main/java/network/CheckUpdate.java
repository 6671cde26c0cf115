package network;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;

import commons.Constants;
import commons.MyLog;
import commons.PreferencesData;
import commons.SystemUtils;
import commons.Value;

import control.MyDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import xlk.hotel.helper.beijing.R;

/**
 * 检查更新: 问服务器 check_update, 有新版本时弹框, 确认后下载 apk 并打开安装。
 * 调用者的 handler 收到 505(没有更新) 或 504(检查结束, 更新框或提示已由这里显示)。
 */
public class CheckUpdate {
	private static final String TAG = "CheckUpdate";

	private Activity mActivity;
	private Handler msgHandler;
	/** true: 一天只查一次 */
	private boolean checkEveryDay = true;
	private Gson gson = new Gson();

	private static final int CHECK_FAILED = 0;
	private static final int HAVE_UPDATE = 1;

	public CheckUpdate(Activity activity) {
		mActivity = activity;
	}

	public void setMsgHandler(Handler handler) {
		msgHandler = handler;
	}

	public void setCheckEveryDay(boolean everyDay) {
		checkEveryDay = everyDay;
	}

	private String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * Runs the server check on a worker thread and answers through handler. The day is recorded
	 * only after a valid reply, so a failed check is retried on the next call.
	 */
	public void initUpdate() {
		// 今天已经查过
		if (checkEveryDay && today().equals(PreferencesData.getUpdateTime(mActivity))) {
			return;
		}

		final int verCode = BaseRequest.getInstance(mActivity).getVerCode();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ver_code", verCode + "");
		map.put("pkg_name", mActivity.getPackageName());
		final String jsonStr = gson.toJson(map);

		new Thread() {
			@Override
			public void run() {
				String result = HttpWork.getInstance(mActivity).checkUpdate(jsonStr);
				MyLog.v(TAG, "检查更新result = " + result);
				if (result == null || !"2".equals(SystemUtils.ParseJson(result, "type"))) {
					// A null reply or a type other than "2" counts as failure.
					handler.sendEmptyMessage(CHECK_FAILED);
					return;
				}
				// Stored before the versions are compared, so a reply with no newer version still
				// stops further checks today.
				PreferencesData.setUpdateTime(mActivity, today());

				// 服务器的版本号大于本地的才更新
				int newVer = 0;
				try {
					// A missing or non-numeric ver_code leaves newVer at 0, so with any local
					// version code of 0 or more no update is offered.
					newVer = Integer.parseInt(SystemUtils.ParseJson(result, "ver_code"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				String url = SystemUtils.ParseJson(result, "url");
				if (newVer > verCode && !TextUtils.isEmpty(url)) {
					HashMap<String, String> info = new HashMap<String, String>();
					info.put("url", url);
					info.put("ver_name", SystemUtils.ParseJson(result, "ver_name"));
					info.put("content", SystemUtils.ParseJson(result, "content"));
					// The dialog has to be shown on the UI thread, so the worker hands the info to
					// handler.
					handler.sendMessage(handler.obtainMessage(HAVE_UPDATE, info));
				} else {
					sendToCaller(Value.HAVE_NO_UPDATE);
				}
			}
		}.start();
	}

	private void sendToCaller(int what) {
		if (msgHandler != null) {
			msgHandler.sendEmptyMessage(what);
		}
	}

	/**
	 * Handler() binds to the looper of the thread that constructs CheckUpdate, so build this on
	 * the UI thread; both worker threads post here.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_FAILED:
				// 自动检查失败时不打扰, 明天(下次启动)再查
				if (msgHandler != null) {
					Toast.makeText(mActivity, "检查更新失败，请稍后再试", Toast.LENGTH_SHORT).show();
					// Tells the caller the check is over even though it failed.
					sendToCaller(Value.SHOW_DOWN_DIALOG);
				}
				break;
			case HAVE_UPDATE:
				showUpdateDialog((HashMap<String, String>) msg.obj);
				// The caller is told once the dialog is shown, not after the user answers it.
				sendToCaller(Value.SHOW_DOWN_DIALOG);
				break;
			case Value.DOWNLOAD_ING:
				Toast.makeText(mActivity, "正在下载更新包", Toast.LENGTH_SHORT).show();
				break;
			case Value.DOWNLOAD_FINISH:
				install((File) msg.obj);
				break;
			case Value.SUDDEN_BREAK_NET:
				Toast.makeText(mActivity, "更新包下载失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void showUpdateDialog(final HashMap<String, String> info) {
		// No dialog for a finishing activity; showing one on it would fail.
		if (mActivity.isFinishing()) {
			return;
		}
		final MyDialog dialog = new MyDialog(mActivity);
		String verName = info.get("ver_name");
		dialog.setTitle("发现新版本" + (TextUtils.isEmpty(verName) ? "" : " " + verName));
		String content = info.get("content");
		dialog.setMessage(TextUtils.isEmpty(content) ? "是否下载并安装新版本？" : content);
		dialog.setLeftButton(mActivity.getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setRightButton("立即更新", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				download(info.get("url"));
			}
		});
		dialog.setButtonLight(2);
		dialog.show();
	}

	/**
	 * 下载到 外部存储/BAIHE_DOWNLOAD/APK_NAME
	 */
	private void download(final String url) {
		// Value.isDownLoading is set here on the UI thread and cleared in the worker's finally, so
		// only one download runs at a time.
		if (Value.isDownLoading) {
			Toast.makeText(mActivity, "正在下载更新包", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(mActivity, R.string.no_sd_card, Toast.LENGTH_SHORT).show();
			return;
		}
		Value.isDownLoading = true;
		handler.sendEmptyMessage(Value.DOWNLOAD_ING);
		new Thread() {
			@Override
			public void run() {
				File dir = new File(Environment.getExternalStorageDirectory().getPath() + Constants.BAIHE_DOWNLOAD);
				File apk = new File(dir, Constants.APK_NAME);
				HttpURLConnection conn = null;
				InputStream in = null;
				FileOutputStream out = null;
				try {
					dir.mkdirs();
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15 * 1000);
					conn.setReadTimeout(30 * 1000);
					// Any status other than 200, redirects included, goes down the IOException
					// path.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + conn.getResponseCode());
					}
					in = conn.getInputStream();
					out = new FileOutputStream(apk);
					byte[] buf = new byte[8192];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
					// Closed and nulled before reporting, so the file is complete when install
					// runs and finally doesn't close it again.
					out.close();
					out = null;
					handler.sendMessage(handler.obtainMessage(Value.DOWNLOAD_FINISH, apk));
				} catch (IOException e) {
					e.printStackTrace();
					// Removes a partial file so an incomplete package is never left to install.
					apk.delete();
					handler.sendEmptyMessage(Value.SUDDEN_BREAK_NET);
				} finally {
					try {
						if (in != null) {
							in.close();
						}
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (conn != null) {
						conn.disconnect();
					}
					// Cleared on every path, so a failed download can be tried again.
					Value.isDownLoading = false;
				}
			}
		}.start();
	}

	/**
	 * 打开安装界面
	 */
	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(intent);
	}
}
