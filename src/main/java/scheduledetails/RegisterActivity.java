/*
 * Runs the phone-verification screen: the user types a phone number, asks the server to send a
 * code, then enters the 4-character code to register and receive a uid. Each server call runs on
 * its own thread and reports back by sending a message code to mHandler, which updates the UI on
 * the main thread. The code is first checked locally against a hash returned by the send request,
 * and only then confirmed with the server. After success the screen either opens another activity
 * or sets a result and finishes, depending on the KEY_FROM value it was started with. If started
 * with NOTICE_ME, a subscription request is also sent before finishing.
 */
package scheduledetails;

import android.content.Intent;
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

import commons.Constants;
import commons.MyLog;
import commons.PreferencesData;
import commons.SystemUtils;

import control.MyProgress;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import network.HttpWork;

import userInfo.CashStatusList;

import xlk.hotel.helper.beijing.R;

/**
 * 信息输入界面，用户验证信息并注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 参数的key
	 */
	public static String KEY_FROM = "KEY_FROM";
	public static String KEY_NOTICE_STATE = "KEY_NOTICE_STATE";

	/**
	 * Tag for the request and response logging done in each worker thread.
	 */
	private static final String TAG = RegisterActivity.class.getSimpleName();

	/**
	 * 来源界面：通知、查询、返现、订阅、返现列表
	 */
	public static final int NOTICE_ME = 1;
	public static final int QUERY_SCHEDULE = 2;
	public static final int APPLY_CASH_BACK = 3;
	public static final int APPLY_FAVORITE = 4;
	public static final int CASH_BACK_LIST = 5;

	/**
	 * 成功、错误状态码
	 */
	private static final int REGISTER_SUCCESS = 101;
	private static final int REGISTER_FAILURE = 102;
	private static final int SEND_VERIFY_CODE_SUCCESS = 103;
	private static final int SEND_VERIFY_CODE_FAILURE = 104;
	private static final int INVALID_PHONE_NUM = 105;

	/**
	 * 控件
	 */
	private EditText edtPhoneNum;
	private EditText edtVerifyCode;
	private Button btnResVerifyCode;
	private Button btnNext;

	/**
	 * 访问网络
	 */
	private HttpWork mHttpWork;
	private Gson mGson;

	/**
	 * 从哪个界面跳过来进行手机号验证
	 */
	private int mFromWhere = QUERY_SCHEDULE;

	/**
	 * 接收到的验证码、手机号
	 */
	private String mVerifyCode = "";
	/**
	 * Set only when a send request succeeds, together with mVerifyCode; register() submits this
	 * number rather than the text field, so editing the field after a code arrives does not change
	 * the number sent.
	 */
	private String mPhoneNum;

	/**
	 * 相关ID
	 */
	private String sid;
	private String sname;
	private String gid;
	private String gname;
	/**
	 * 通知状态
	 */
	private String mNoticeState;

	private MyProgress myProgress;



	/**
	 * 最近一次发送验证码的时间
	 */
	private long mLatestResTime = 0;

	/**
	 * 重新接受验证码间隔时间
	 */
	private final int RE_SEND_SECONDS = 60;
	/**
	 * 验证码有效期1800秒
	 */
	private final long CHECK_CODE_INVALID = 30 * 60 * 1000l;
	/**
	 * 剩余重发时间
	 */
	private int mSeconds = RE_SEND_SECONDS;
	/**
	 * 重复发送计时器
	 */
	private Timer mTimer;
	/**
	 * Message posted by the resend timer once per second; its value differs from the result codes
	 * 101 to 105, which share the same handler switch.
	 */
	private final int REFRESH_CHECK_CODE = 107;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_register);
		myProgress = new MyProgress(this);
		// Falls back to -1 when the extra is absent; then none of the tip branches in initView
		// match, and a successful registration takes the final else branch of the handler.
		mFromWhere = getIntent().getIntExtra(KEY_FROM, -1);
		sid = getIntent().getStringExtra("KEY_SID");
		sname = getIntent().getStringExtra("KEY_SNAME");
		gid = getIntent().getStringExtra("KEY_GID");
		gname = getIntent().getStringExtra("KEY_GNAME");
		mNoticeState = getIntent().getStringExtra(KEY_NOTICE_STATE);
		initView();
		initData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// gname wins over sname, and the fixed text is used only when both are empty; with sname
		// "A" and gname "B" the title is "B".
		String _Title = TextUtils.isEmpty(sname) ? "验证手机号" : sname;
		_Title = TextUtils.isEmpty(gname) ? _Title : gname;
		setTitle(_Title);
		TextView _tvTips = (TextView) findViewById(R.id.tv_tips);
		edtPhoneNum = (EditText) findViewById(R.id.edt_phone_num);
		edtVerifyCode = (EditText) findViewById(R.id.edt_verify_num);
		btnResVerifyCode = (Button) findViewById(R.id.btn_send_verify_num);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnResVerifyCode.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		// Each entry point gets its own tip text, and all but QUERY_SCHEDULE share the same button
		// label.
		if (mFromWhere == QUERY_SCHEDULE) {
			_tvTips.setText(R.string.register_input_tel_tips_1);
			btnNext.setText(R.string.btn_query_schedule_1);
		} else if (mFromWhere == NOTICE_ME) {
			_tvTips.setText(R.string.register_input_tel_tips_2);
			btnNext.setText(R.string.btn_query_schedule_2);
		} else if (mFromWhere == APPLY_CASH_BACK || mFromWhere == CASH_BACK_LIST) {
			_tvTips.setText(R.string.register_input_tel_tips_3);
			btnNext.setText(R.string.btn_query_schedule_2);
		} else if (mFromWhere == APPLY_FAVORITE) {
			_tvTips.setText(R.string.register_input_tel_tips_4);
			btnNext.setText(R.string.btn_query_schedule_2);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mHttpWork = new HttpWork(this);
		mGson = new Gson();
		// Starts the 30-minute validity window when the screen opens, so the timeout check works
		// even before any code has been sent.
		mLatestResTime = System.currentTimeMillis();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send_verify_num:
			// Sending is allowed only for a non-empty number that SystemUtils.isPhoneNum accepts;
			// the trimmed text is what gets submitted.
			if (TextUtils.isEmpty(edtPhoneNum.getText().toString().trim())) {
				Toast.makeText(this, getResources().getString(R.string.input_phone_num), Toast.LENGTH_SHORT).show();
			} else if (!SystemUtils.isPhoneNum(edtPhoneNum.getText().toString().trim())) {
				Toast.makeText(this, getResources().getString(R.string.input_enable_phone_num), Toast.LENGTH_SHORT)
						.show();
			} else {
				resVerifyCode(edtPhoneNum.getText().toString().trim());
			}
			break;
		case R.id.btn_next:
			if (TextUtils.isEmpty(edtPhoneNum.getText().toString().trim())) {
				Toast.makeText(this, getResources().getString(R.string.input_phone_num), Toast.LENGTH_SHORT).show();
			} else if (!SystemUtils.isPhoneNum(edtPhoneNum.getText().toString().trim())) {
				Toast.makeText(this, getResources().getString(R.string.input_enable_phone_num), Toast.LENGTH_SHORT)
						.show();
			} else if (TextUtils.isEmpty(edtVerifyCode.getText().toString().trim())) {
				Toast.makeText(this, getResources().getString(R.string.input_verify_code), Toast.LENGTH_SHORT).show();
			} else if (edtVerifyCode.getText().toString().trim().length() != 4) {
				Toast.makeText(this, getResources().getString(R.string.input_enable_verify_code), Toast.LENGTH_SHORT)
						.show();
			} else if (System.currentTimeMillis() - mLatestResTime > CHECK_CODE_INVALID) {
				Toast.makeText(this, getResources().getString(R.string.verify_code_time_out), Toast.LENGTH_SHORT).show();
			} else {
				register();
			}
			break;
		}
	}

	/**
	 * 校验验证码后注册用户
	 */
	private void register() {
		// The typed code is compared locally with the hash from the send response, so a mismatch
		// is reported without a network call.
		if (!verifyVerCode(edtVerifyCode.getText().toString().trim(), mVerifyCode)) {
			Toast.makeText(this, getResources().getString(R.string.verify_code_wrong), Toast.LENGTH_SHORT).show();
		} else {
			myProgress.showProgress();
			myProgress.setText("数据获取中……");
			// 服务器核对手机号收到的验证码
			final String _Code = edtVerifyCode.getText().toString().trim();
			new Thread() {

				@Override
				public void run() {
					Map<String, String> _ReqMap = new HashMap<>();
					// The mobile key is left out when no code has been sent successfully yet.
					if (!TextUtils.isEmpty(mPhoneNum)) {
						_ReqMap.put("mobile", mPhoneNum);
					}
					_ReqMap.put("verify_code", _Code);
					String _ReqJson = mGson.toJson(_ReqMap);
					MyLog.i(TAG, "_ReqStr>>" + _ReqJson);
					String _ResultJson = mHttpWork.RegisterUser(_ReqJson);
					MyLog.i(TAG, "_ResultStr>>" + _ResultJson);
					String _Type = SystemUtils.ParseJson(_ResultJson, "type");
					// A type of "2" marks success; any other value, or a missing one, posts
					// REGISTER_FAILURE.
					if (!TextUtils.isEmpty(_Type) && _Type.equals("2")) {
						String uid = SystemUtils.ParseJson(_ResultJson, "uid");
						if (!TextUtils.isEmpty(uid)) {
							PreferencesData.setUid(RegisterActivity.this, uid);
							// For the notice flow the subscription request runs before success is
							// reported, so REGISTER_SUCCESS comes from Favorit instead.
							if (mFromWhere == NOTICE_ME) {
								Favorit();
							} else {
								mHandler.sendEmptyMessage(REGISTER_SUCCESS);
							}
						}
					} else {
						mHandler.sendEmptyMessage(REGISTER_FAILURE);
					}
				}

			}.start();
		}
	}

	/**
	 * 提交订阅请求
	 */
	private void Favorit() {
		new Thread() {

			@Override
			public void run() {
				Map<String, String> _ReqMap = new HashMap<>();
				// The uid is read back from preferences, where register() stored it just before
				// calling this method; any empty field is left out of the request.
				if (!TextUtils.isEmpty(PreferencesData.getUid(RegisterActivity.this))) {
					_ReqMap.put("uid", PreferencesData.getUid(RegisterActivity.this));
				}
				if (!TextUtils.isEmpty(sid)) {
					_ReqMap.put("sid", sid);
				}
				if (!TextUtils.isEmpty(gid)) {
					_ReqMap.put("gid", gid);
				}
				if (!TextUtils.isEmpty(mNoticeState)) {
					_ReqMap.put("status", mNoticeState);
				}
				String _ReqJson = mGson.toJson(_ReqMap);
				MyLog.i(TAG, "_ReqStr>>" + _ReqJson);
				String _ResultJson = mHttpWork.Favorit(_ReqJson);
				MyLog.i(TAG, "_ResultStr>>" + _ResultJson);
				String _Type = SystemUtils.ParseJson(_ResultJson, "type");
				if (!TextUtils.isEmpty(_Type) && _Type.equals("2")) {
					mHandler.sendEmptyMessage(REGISTER_SUCCESS);
				} else {
					mHandler.sendEmptyMessage(REGISTER_FAILURE);
				}
			}

		}.start();
	}

	/**
	 * Created as a field of the activity, so it is bound to the main thread's looper; the worker
	 * threads and the timer reach the UI only through it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, including the once-per-second countdown ticks.
			if (myProgress.isShowing()) {
				myProgress.dismiss();
			}
			switch (msg.what) {
			case REGISTER_SUCCESS:
				if (mFromWhere == QUERY_SCHEDULE) {
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.verify_phone_success),
							Toast.LENGTH_SHORT).show();
					// Passes on the SELECT_DAY extra this screen was started with, along with the
					// ids and group name.
					Intent _Cal = new Intent(RegisterActivity.this, ScheduleDetailActivity.class);
					_Cal.putExtra("SELECT_DAY",
							RegisterActivity.this.getIntent().getSerializableExtra("SELECT_DAY"));
					_Cal.putExtra("KEY_GID", gid);
					_Cal.putExtra("KEY_SID", sid);
					_Cal.putExtra("KEY_GNAME", gname);
					startActivity(_Cal);
				} else if (mFromWhere == NOTICE_ME) {
					Toast.makeText(RegisterActivity.this, getString(R.string.notify_subscribe_success), Toast.LENGTH_LONG).show();
					setResult(Constants.REGISTER_ACTIVITY_RES_CODE);
				}else if (mFromWhere == APPLY_CASH_BACK){
					setResult(Constants.REGISTER_ACTIVITY_RES_CODE);
				} else if(mFromWhere == CASH_BACK_LIST){
					Intent _intent = new Intent(RegisterActivity.this,CashStatusList.class);
					startActivity(_intent);
				}else {
					setResult(Constants.REGISTER_ACTIVITY_RES_CODE);
				}
				// Each success branch closes this screen, whether it started a new activity or
				// only set a result.
				finish();
				break;
			case SEND_VERIFY_CODE_FAILURE:
				Toast.makeText(RegisterActivity.this, getResources().getString(R.string.send_verify_code_failed),
						Toast.LENGTH_SHORT).show();
				break;
			case SEND_VERIFY_CODE_SUCCESS:
				Toast.makeText(RegisterActivity.this, getResources().getString(R.string.send_verify_code_success),
						Toast.LENGTH_SHORT).show();
				break;
			case REGISTER_FAILURE:
				Toast.makeText(RegisterActivity.this, getResources().getString(R.string.load_data_failed),
						Toast.LENGTH_SHORT).show();
				break;
			case INVALID_PHONE_NUM:
				Toast.makeText(RegisterActivity.this, getResources().getString(R.string.verify_phone_failed),
						Toast.LENGTH_SHORT).show();
				break;
			case REFRESH_CHECK_CODE:
				// Trace: the first tick arrives at once and lowers 60 to 59; after 60 ticks the
				// value is 0 and the button is re-enabled.
				mSeconds--;
				btnResVerifyCode.setTextColor(getResources().getColor(R.color.text_gray_2));
				btnResVerifyCode.setBackgroundResource(R.drawable.btn_gray_selector);
				if (mSeconds == 0) {
					btnResVerifyCode.setEnabled(true);
					btnResVerifyCode.setText(R.string.btn_resend_verify_code);
					btnResVerifyCode.setBackgroundResource(R.drawable.btn_brown_selector);
					// Stopping the timer at zero ends the ticks, so the count does not go below
					// zero.
					if (mTimer != null) {
						mTimer.cancel();
					}
				} else {
					String _TimeStr = String.format(getString(R.string.resend_verify_code), mSeconds);
					btnResVerifyCode.setText(_TimeStr);
				}
				break;
			}
		}
	};

	/**
	 * 提交手机号，并发送验证码
	 */
	private void resVerifyCode(final String pStr) {
		myProgress.showProgress();
		myProgress.setText(R.string.data_loading);
		new Thread() {
			@Override
			public void run() {
				Map<String, String> _Map = new HashMap<>();
				_Map.put("phone_number", pStr);
				String _JsonStr = mGson.toJson(_Map);
				MyLog.i(TAG, "_JsonStr>>" + _JsonStr);
				String _ResultJson = mHttpWork.verifyPhone(_JsonStr);
				// 响应中含验证码校验值，不写入日志
				MyLog.i(TAG, "_ResultJson received");
				String _Type = SystemUtils.ParseJson(_ResultJson, "type");
				// "2" stores the check hash and the number, "0" means the server rejected the
				// number, and anything else is a send failure.
				if (!TextUtils.isEmpty(_Type) && _Type.equals("2")) {
					mVerifyCode = SystemUtils.ParseJson(_ResultJson, "check_code");
					mPhoneNum = pStr;
					mHandler.sendEmptyMessage(SEND_VERIFY_CODE_SUCCESS);
					// Resets the validity window so the 30 minutes count from the latest
					// successful send.
					mLatestResTime = System.currentTimeMillis();
				} else if (!TextUtils.isEmpty(_Type) && _Type.equals("0")) {
					mHandler.sendEmptyMessage(INVALID_PHONE_NUM);
				} else {
					mHandler.sendEmptyMessage(SEND_VERIFY_CODE_FAILURE);
				}
			}
		}.start();
		// The countdown starts right after the thread is launched, whatever the server answers.
		setResendTimer();
	}

	/**
	 * 重发验证码计时
	 */
	private void setResendTimer() {
		// Disabling the button prevents a second send until the countdown reaches zero.
		btnResVerifyCode.setEnabled(false);
		btnResVerifyCode.setBackgroundColor(getResources().getColor(R.color.text_gray_1));
		mSeconds = RE_SEND_SECONDS;
		String _TimeStr = String.format(getString(R.string.resend_verify_code), mSeconds);
		btnResVerifyCode.setText(_TimeStr);
		mTimer = new Timer();
		// A delay of 0 and a period of 1000 ms give one REFRESH_CHECK_CODE message per second,
		// starting immediately.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(REFRESH_CHECK_CODE);
			}
		}, 0, 1000);
	}

	/**
	 * 验证验证码是否正确
	 */
	private boolean verifyVerCode(String pStr, String pVerCode) {
		// The typed code plus a fixed suffix is hashed with SystemUtils.MD5Lower, and the result
		// must equal the check_code value stored from the send response.
		return SystemUtils.MD5Lower(pStr + ":VERIFY_CODE_SALT").equals(pVerCode);
	}
}
