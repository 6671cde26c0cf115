/*
 * Shows one hall's booking status for a chosen day, fetched from a server. onCreate reads the hall
 * identifiers and the day from the Intent and binds the views. getDaySchedule then sends a JSON
 * request on a worker thread and posts a success or failure message to mHandler, which runs on the
 * main thread. On success initData fills the views from mDetail according to hotel_booking_state.
 * For states 2 and 3 it inflates a second copy of the top layout as a list header and repoints the
 * view fields at it, so later writes land in that header.
 */
package scheduledetails;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.BaseActivity;

import bean.ScheduleDetail;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import commons.BizData;
import commons.Constants;
import commons.MyLog;
import commons.SystemUtils;

import java.util.Calendar;
import java.util.HashMap;

import main.HotelItemNewAdapter;
import main.HotelUtils;

import network.HttpWork;

import view.LunarCalendar;

import xlk.hotel.helper.beijing.R;

/**
 * Shows the schedule details of a hall for the selected day
 */
public class ScheduleDetailActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = ScheduleDetailActivity.class.getSimpleName();

	/**
	 * Message codes posted from the worker thread in getDaySchedule and handled by mHandler.
	 */
	private static final int LOAD_DATA_SUCCESS = 1001;
	private static final int LOAD_DATA_FAILED = 1002;

	private HttpWork mHttpWork;
	private Gson mGson;

	/**
	 * Hall and schedule identifiers read from the Intent in onCreate and sent unchanged as request
	 * fields; either is null if its extra is absent.
	 */
	private String gid = "";
	private String sid = "";
	/**
	 * Fallback kept when the KEY_GNAME extra is null or empty.
	 */
	private String gname = "档期详情";

	/** 黄历年月日 */
	private LunarCalendar mSelectCal;

	/**
	 * Created only for booking states 2 and 3, where the recommended schedules are listed.
	 */
	private HotelItemNewAdapter mAdapter;

	/**
	 * Parsed server reply, written on the worker thread and read on the main thread after
	 * LOAD_DATA_SUCCESS; it stays null until then, which onClick checks.
	 */
	private ScheduleDetail mDetail;

	/**
	 * These view fields are first bound to the activity layout in initView, but dealNoneState and
	 * dealUnknowState may rebind them to an inflated header copy.
	 */
	private RelativeLayout layoutHuangli;
	private ImageView ivDay1;
	private ImageView ivDay2;

	private TextView tvLunarDay;
	private TextView tvYi;
	private TextView tvJi;

	private TextView tvBookingState;
	private TextView tvBookingStateMore;

	private TextView tvDateDes;
	private LinearLayout layoutCall;
	private TextView tvCall;

	private ListView lvRecList;

	/**
	 * Status icons shown left of the booking state; their bounds are set in initView because
	 * setCompoundDrawables draws with each drawable's own bounds.
	 */
	private Drawable mDateFree;
	private Drawable mDateBusy;
	private Drawable mDateFull;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isNet) {
			finish();
		}
		setView(R.layout.activity_schedule_detail_top);
		if (Constants.ExtraActivityList != null) {
			Constants.ExtraActivityList.add(this);
		}
		mHttpWork = new HttpWork(ScheduleDetailActivity.this);
		mGson = new Gson();
		sid = getIntent().getStringExtra("KEY_SID");
		gid = getIntent().getStringExtra("KEY_GID");
		gname = TextUtils.isEmpty(getIntent().getStringExtra("KEY_GNAME")) ? gname : getIntent()
				.getStringExtra("KEY_GNAME");
		// Falls back to today when no day was passed, so later code reads mSelectCal without a
		// null check.
		mSelectCal = (LunarCalendar) getIntent().getSerializableExtra("SELECT_DAY");
		if (mSelectCal == null)
			mSelectCal = new LunarCalendar(Calendar.getInstance());

		// Views must be bound before the load starts, since initData, run by the handler, writes
		// into them.
		initView();
		getDaySchedule();
	}

	private void initView() {
		setTitle(dealTitleDate());

		mDateFree = getResources().getDrawable(R.drawable.icon_date_free);
		mDateFree.setBounds(0, 0, mDateFree.getMinimumWidth(), mDateFree.getMinimumHeight());
		mDateBusy = getResources().getDrawable(R.drawable.icon_date_less);
		mDateBusy.setBounds(0, 0, mDateBusy.getMinimumWidth(), mDateBusy.getMinimumHeight());
		mDateFull = getResources().getDrawable(R.drawable.icon_date_none);
		mDateFull.setBounds(0, 0, mDateFull.getMinimumWidth(), mDateFull.getMinimumHeight());

		layoutHuangli = (RelativeLayout) findViewById(R.id.layout_huangli);
		ivDay1 = (ImageView) findViewById(R.id.iv_day_1);
		ivDay2 = (ImageView) findViewById(R.id.iv_day_2);
		tvLunarDay = (TextView) findViewById(R.id.tv_lunar_day);
		tvYi = (TextView) findViewById(R.id.tv_yi);
		tvJi = (TextView) findViewById(R.id.tv_ji);

		tvBookingState = (TextView) findViewById(R.id.tv_booking_state);
		tvBookingStateMore = (TextView) findViewById(R.id.tv_booking_state_more);
		tvDateDes = (TextView) findViewById(R.id.tv_date_des);
		layoutCall = (LinearLayout) findViewById(R.id.layout_call);
		tvCall = (TextView) findViewById(R.id.tv_call);
		layoutCall.setOnClickListener(this);

		lvRecList = (ListView) findViewById(R.id.lv_rec_list);
	}

	/**
	 * Builds the title from the Gregorian fields; Calendar.MONTH is zero-based, hence the +1, and
	 * the weekday name comes from SystemUtils by the DAY_OF_WEEK index.
	 */
	private String dealTitleDate() {
		StringBuffer _Title = new StringBuffer();
		_Title.append(mSelectCal.getGregorianDate(Calendar.YEAR) + "年");
		_Title.append((mSelectCal.getGregorianDate(Calendar.MONTH) + 1) + "月");
		_Title.append(mSelectCal.getGregorianDate(Calendar.DAY_OF_MONTH) + "日");
		_Title.append(" 星期" + SystemUtils.getWeekStrByIndex(mSelectCal.getGregorianDate(Calendar.DAY_OF_WEEK)));
		return _Title.toString();
	}

	/**
	 * Runs on the main thread after a successful load and does nothing if mDetail is null. States
	 * 0 and 1 fill the status row and hide the extra line when ball_room_state_msg is empty.
	 * States 2 and 3 hide the main layout and show rec_list under a header. Any other state leaves
	 * the status row untouched but still fills the day, lunar, query and phone parts.
	 */
	private void initData() {
		if (mDetail != null) {
			if (mDetail.hotel_booking_state == 0) {
				tvBookingState.setText("可订");
				if (!TextUtils.isEmpty(mDetail.ball_room_state_msg)) {
					tvBookingStateMore.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							getResources().getDimension(R.dimen.ur_text_size_5_3));
					tvBookingStateMore.setText(mDetail.ball_room_state_msg);
				} else {
					tvBookingStateMore.setVisibility(View.GONE);
				}
				tvBookingState.setCompoundDrawables(mDateFree, null, null, null);
			} else if (mDetail.hotel_booking_state == 1) {
				// Offsets 2 and 6 bound the bracketed part of the label, which gets the smaller
				// gray style.
				SpannableString _SpanStr = SystemUtils.changeTextColorAndSize("可订(紧张)", 2, 6,
						getResources().getColor(R.color.text_gray_2),
						getResources().getDimension(R.dimen.ur_text_size_7));
				tvBookingState.setText(_SpanStr);
				tvBookingState.setGravity(Gravity.CENTER_VERTICAL);
				if (!TextUtils.isEmpty(mDetail.ball_room_state_msg)) {
					tvBookingStateMore.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							getResources().getDimension(R.dimen.ur_text_size_5_3));
					tvBookingStateMore.setText(mDetail.ball_room_state_msg);
				} else {
					tvBookingStateMore.setVisibility(View.GONE);
				}
				tvBookingState.setCompoundDrawables(mDateBusy, null, null, null);
			} else if (mDetail.hotel_booking_state == 2) {
				// 显示推荐档期
				if (mDetail != null && mDetail.rec_list != null && mDetail.rec_list.size() > 0) {
					findViewById(R.id.layout_cheduale_detail).setVisibility(View.GONE);
					layoutHuangli.setVisibility(View.GONE);
					View _HuangLi = dealNoneState();
					lvRecList.setVisibility(View.VISIBLE);
					lvRecList.addHeaderView(_HuangLi);
					mAdapter = new HotelItemNewAdapter(this);
					mAdapter.setList(mDetail.rec_list);
					lvRecList.setAdapter(mAdapter);
				}
				tvBookingState.setText("满员不可订");
				tvBookingStateMore.setText("但仍接受电话咨询协调");
				tvBookingState.setCompoundDrawables(mDateFull, null, null, null);
			} else if (mDetail.hotel_booking_state == 3) {
				findViewById(R.id.layout_cheduale_detail).setVisibility(View.GONE);
				layoutHuangli.setVisibility(View.GONE);
				// Only the status, date and call fields are rebound here; the day images and lunar
				// texts still point at the hidden original layout.
				View _View = dealUnknowState();
				_View.findViewById(R.id.layout_huangli).setVisibility(View.GONE);
				tvBookingState.setVisibility(View.GONE);
				tvDateDes.setVisibility(View.GONE);
				tvBookingStateMore.setText("本店当日档期未及时更新,\r\n店家已收到您的更新提醒。");
				lvRecList.setVisibility(View.VISIBLE);
				lvRecList.addHeaderView(_View);
				mAdapter = new HotelItemNewAdapter(this);
				mAdapter.setList(mDetail.rec_list);
				lvRecList.setAdapter(mAdapter);
			}

			// The day of month is shown as two digit images: day 27 gives 27 / 10 = 2 and 27 % 10
			// = 7, and day 5 gives 0 and 5.
			int _Day = mSelectCal.getGregorianDate(Calendar.DAY_OF_MONTH);
			ivDay1.setImageResource(SystemUtils.getDayResByIndex(_Day / 10));
			ivDay2.setImageResource(SystemUtils.getDayResByIndex(_Day % 10));

			if (mDetail.lunar_detail != null && !TextUtils.isEmpty(mDetail.lunar_detail.yinli)) {
				tvLunarDay.setText("农历 " + mDetail.lunar_detail.yinli);
			}
			if (mDetail.lunar_detail != null && !TextUtils.isEmpty(mDetail.lunar_detail.yi)) {
				tvYi.setText(mDetail.lunar_detail.yi);
			}
			if (mDetail.lunar_detail != null && !TextUtils.isEmpty(mDetail.lunar_detail.ji)) {
				tvJi.setText(mDetail.lunar_detail.ji);
			}

			// week_query_num is a string, and its length sets the red span: with "12" the span
			// runs from offset 3, the length of the prefix, to offset 5.
			StringBuffer _DateDes = new StringBuffer("本周共" + mDetail.week_query_num + "位新人查询当日");
			// A value of zero or less leaves the update-time suffix off; the multiplication uses
			// 1000L so the product is computed as a long.
			if (mDetail.schedule_update_time > 0) {
				// 处理最后更新时间
				_DateDes.append("，最后更新时间：" + SystemUtils.dealUpdateTime(mDetail.schedule_update_time * 1000L));
			}
			SpannableString _SpanStr = SystemUtils.changeTextColorAndSize(_DateDes.toString(), "本周共".length(),
					"本周共".length() + mDetail.week_query_num.length(), getResources().getColor(R.color.text_red), getResources()
							.getDimension(R.dimen.ur_text_size_4_5));
			tvDateDes.setText(_SpanStr);
			String _PhoneNum = getResources().getString(R.string.call_hotel);
			// A comma splits the number into a main line and an extension: "123,45" becomes the
			// prefix plus "123 转 45", and only the " 转 " part is restyled.
			if (mDetail.stel_num.contains(",")) {
				_PhoneNum = _PhoneNum + mDetail.stel_num.replace(",", " 转 ");
				SpannableString _SpanPhone = SystemUtils.changeTextColorAndSize(_PhoneNum,
						_PhoneNum.indexOf(" 转 "), _PhoneNum.indexOf(" 转 ") + " 转 ".length(), getResources().getColor(R.color.text_white),
						getResources().getDimension(R.dimen.ur_text_size_4_5));
				tvCall.setText(_SpanPhone);
			} else {
				tvCall.setText(_PhoneNum + mDetail.stel_num);
			}
		}
	}

	/**
	 * Builds the header through dealUnknowState and also rebinds the day and lunar views to it, so
	 * the almanac block in the header is filled as well.
	 */
	private View dealNoneState() {
		View _View = dealUnknowState();
		layoutHuangli = (RelativeLayout) _View.findViewById(R.id.layout_huangli);
		ivDay1 = (ImageView) _View.findViewById(R.id.iv_day_1);
		ivDay2 = (ImageView) _View.findViewById(R.id.iv_day_2);
		tvLunarDay = (TextView) _View.findViewById(R.id.tv_lunar_day);
		tvYi = (TextView) _View.findViewById(R.id.tv_yi);
		tvJi = (TextView) _View.findViewById(R.id.tv_ji);
		return _View;
	}

	/**
	 * Inflates a fresh copy of the activity's top layout and points the status, date and call
	 * fields at its views; the copy's call row gets this listener here because the inflated views
	 * have none.
	 */
	private View dealUnknowState() {
		View _View = View.inflate(this, R.layout.activity_schedule_detail_top, null);
		tvBookingState = (TextView) _View.findViewById(R.id.tv_booking_state);
		tvBookingStateMore = (TextView) _View.findViewById(R.id.tv_booking_state_more);
		tvDateDes = (TextView) _View.findViewById(R.id.tv_date_des);
		layoutCall = (LinearLayout) _View.findViewById(R.id.layout_call);
		tvCall = (TextView) _View.findViewById(R.id.tv_call);
		layoutCall.setOnClickListener(this);
		return _View;
	}

	/**
	 * Created as a field on the main thread, so the no-argument constructor ties it to the main
	 * looper; each message first removes the progress view.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			removeProgress();
			switch (msg.what) {
				case LOAD_DATA_SUCCESS:
					initData();
					break;
				case LOAD_DATA_FAILED:
					showEmptyView(getResources().getString(R.string.have_no_data));
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 获取所选日期的档期详情
	 */
	private void getDaySchedule() {
		// The progress view stays up until mHandler removes it on either result.
		showProgress();
		// The request runs off the main thread, and every outcome, including an exception, posts
		// exactly one message.
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> _ReqMap = new HashMap<String, Object>();
					_ReqMap.put("gid", gid);
					_ReqMap.put("sid", sid);
					// The date is sent unpadded as year-month-day with the zero-based month raised
					// by one, so a Calendar.MONTH of 2 is sent as month 3.
					String _DateStr = mSelectCal.getGregorianDate(Calendar.YEAR) + "-"
							+ (mSelectCal.getGregorianDate(Calendar.MONTH) + 1) + "-"
							+ mSelectCal.getGregorianDate(Calendar.DAY_OF_MONTH);
					_ReqMap.put("date", _DateStr);
					_ReqMap.put("city_detail_code", BizData.getBdLocalItem(ScheduleDetailActivity.this).city_detail_code);
					_ReqMap.put("longitude", BizData.getBdLocalItem(ScheduleDetailActivity.this).Longitude);
					_ReqMap.put("latitude", BizData.getBdLocalItem(ScheduleDetailActivity.this).Latitude);
					String _ReqJson = mGson.toJson(_ReqMap);
					MyLog.i(TAG, "_ReqStr>>" + _ReqJson);
					String _ResultJson = mHttpWork.getHallScheduleDetail(_ReqJson);
					MyLog.i(TAG, "_ResultStr>>" + _ResultJson);
					String _Type = SystemUtils.ParseJson(_ResultJson, "type");
					// Only a type of "2" counts as success; any other type, an empty schedule
					// field or a null parse result posts LOAD_DATA_FAILED.
					if (!TextUtils.isEmpty(_Type) && _Type.equals("2")) {
						String _ResStr = SystemUtils.ParseJson(_ResultJson, "schedule");
						if (!TextUtils.isEmpty(_ResStr)) {
							mDetail = mGson.fromJson(_ResStr, new TypeToken<ScheduleDetail>() {
							}.getType());
							if (mDetail != null) {
								mHandler.sendEmptyMessage(LOAD_DATA_SUCCESS);
							} else {
								mHandler.sendEmptyMessage(LOAD_DATA_FAILED);
							}
						} else {
							mHandler.sendEmptyMessage(LOAD_DATA_FAILED);
						}
					} else {
						mHandler.sendEmptyMessage(LOAD_DATA_FAILED);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(LOAD_DATA_FAILED);
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		// Taps on the activity layout's call row and on any inflated header copy arrive here;
		// before a successful load mDetail is null and the tap does nothing.
		switch (v.getId()) {
			case R.id.layout_call: // 联系店家
				if (mDetail != null) {
					HotelUtils.callPhone(ScheduleDetailActivity.this, mDetail.stel_num);
				}
				break;
			default:
				break;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		// Only delegates to the base class.
		super.onDestroy();
	}

}
