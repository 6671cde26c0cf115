/*
 * Shows one banquet hall's details and its monthly booking calendar, and lets the user follow the
 * hall, change months, open the map, call the hotel or open related screens. getData fetches the
 * hall detail on a worker thread and posts a code to mHandler, which runs on the main thread. On
 * success, mHandler fills the page through initData and, when is_update is "1", starts
 * getMonthSchedule. Every month change goes through changeCalendar, which updates mYear and mMonth
 * before fetching, so mHandler can match each schedule reply against the month now shown. A follow
 * tap flips the view first through changeNoticeView, then sends mDetail.like through updateState;
 * a failed request flips it back.
 */
package scheduledetails;

import Interface.IDatePickerSelect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import bean.BallroomDetail;
import bean.BallroomItem;
import bean.HotDays;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import commons.BizData;
import commons.Constants;
import commons.ImageLoader;
import commons.MyLog;
import commons.PreferencesData;
import commons.SystemUtils;
import commons.Tongji;
import commons.Value;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;

import main.HotelUtils;

import network.HttpWork;
import network.NetTools;

import org.json.JSONObject;

import userInfo.CashStatusList;

import utils.MyDatePicker;

import view.CalendarPage;
import view.CustomViewPager;
import view.FlowLayout;
import view.LunarCalendar;
import view.XlkController;

import xlk.hotel.helper.beijing.R;

/**
 * 宴会厅
 */
public class BallRoomActivity extends BaseActivity implements OnClickListener {

	/**
	 * Log tag for the request and response lines written by the three worker-thread request
	 * methods.
	 */
	private static final String TAG = BallRoomActivity.class.getSimpleName();
	
	/**
	 * Built in initView from three layout ids and the bottom bar; a tap on the photo pager calls
	 * its scaleInAnimation.
	 */
	private XlkController controller;
	private LinearLayout layoutBottom;
	/**
	 * Pages through mDetail.images_list; its page-change listener in initData keeps the tvPhotoNum
	 * counter in step.
	 */
	private CustomViewPager vpPhotoWall;
	/**
	 * Intent extra keys read in onCreate; initData also writes them when it opens a sibling hall
	 * in a new instance of this activity.
	 */
	public static final String KEY_GID = "KEY_GID";
	public static final String KEY_GNAME = "KEY_GNAME";
	/**
	 * Null until getData's worker thread parses a successful reply, which happens before
	 * LOAD_DATA_SUCCESS is posted; the map and photo-wall click cases check for null first.
	 */
	private BallroomDetail mDetail;
	private CalendarPage cpCalendar;
	private Gson mGson;
	private HttpWork mHttpWork;
	private TextView tvCurrentDates;
	/**
	 * Month the calendar shows. mMonth is 1-based (1 to 12), unlike Calendar.MONTH. Both are
	 * seeded from today in onCreate and afterwards change only in changeCalendar.
	 */
	private int mYear, mMonth;
	/**
	 * Message codes handled by mHandler; the two schedule codes also carry the requested year in
	 * arg1 and month in arg2.
	 */
	private static final int LOAD_DATA_SUCCESS = 101;
	/**
	 * Codes are spaced by hand. 103 is not used, and NO_NET is the no-network code sent from getData.
	 */
	private static final int LOAD_DATA_FAILED = LOAD_DATA_SUCCESS + 1; // 102
	private static final int UPDATE_STATE_FAILURE = LOAD_DATA_FAILED + 2; // 104
	private static final int UPDATE_STATE_SUCCESS = UPDATE_STATE_FAILURE + 1;// 105
	/**
	 * Values of mDetail.like: "1" means followed and "0" means not followed; initData treats an
	 * empty value as "0".
	 */
	public static final String NOTICE_STATE_YES = "1";
	public static final String NOTICE_STATE_NO = "0";
	private RelativeLayout layoutScheduleEmpty, layoutSchedule;
	private TextView tvFollowMe, tvUpdateTime, tvRefresh, tvPhotoNum;
	/**
	 * mFollowMe (icon_collected) is shown while like is "1" and mFollowedMe (icon_collect) while
	 * it is "0"; changeNoticeView reads the state back by comparing the top drawable with these
	 * two instances.
	 */
	private Drawable mFollowMe, mFollowedMe;
	private ImageLoader mImgLoader;
	/**
	 * onCreate replaces gid with the KEY_GID extra, even when that extra is missing, but keeps
	 * this default title when KEY_GNAME is empty.
	 */
	private String gid = "", gname = "宴会厅详情";
	/**
	 * Day data for the month shown; getMonthSchedule resets it to null, and only a matching
	 * LOAD_SCHEDULE_SUCCESS sets it.
	 */
	private HotDays mDays;
	/**
	 * Seconds value from last_update_time, written on a worker thread; a reply without that field
	 * leaves the earlier value.
	 */
	private long mUpdateTime = 0;
	private View vAddress;
	private static final int LOAD_SCHEDULE_FAILED = UPDATE_STATE_SUCCESS + 1;// 106
	private static final int LOAD_SCHEDULE_SUCCESS = LOAD_SCHEDULE_FAILED + 1; // 107
	/**
	 * Created in a field initializer on the main thread, so the no-argument Handler is bound to
	 * the main looper and all view updates below run there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs for every code, including schedule replies that are then dropped as stale.
			removeProgress();
			switch (msg.what) {
			case LOAD_DATA_SUCCESS:
				initData();
				// Only "1" shows the calendar and starts the month request; any other value, null
				// included, shows the empty-schedule layout instead.
				if("1".equals(mDetail.is_update)){
					getMonthSchedule();
					layoutScheduleEmpty.setVisibility(View.GONE);
					layoutSchedule.setVisibility(View.VISIBLE);
				} else {
					layoutScheduleEmpty.setVisibility(View.VISIBLE);
					layoutSchedule.setVisibility(View.GONE);
				}
				break;
			case LOAD_SCHEDULE_SUCCESS:
				// A reply for a month no longer shown (the month changed again meanwhile) is dropped.
				if (msg.arg1 != mYear || msg.arg2 != mMonth) break;
				mDays = (HotDays) msg.obj;
				// The stored seconds are scaled to milliseconds for dealUpdateTime.
				tvUpdateTime.setText("最后更新时间：" + SystemUtils.dealUpdateTime(mUpdateTime * 1000));
				showCalendar(mDays);
				break;
			case LOAD_SCHEDULE_FAILED:
				if (msg.arg1 != mYear || msg.arg2 != mMonth) break;
				Toast.makeText(BallRoomActivity.this, "获取档期数据，请稍候重试！", Toast.LENGTH_LONG).show();
				// getMonthSchedule reset mDays to null when this month's request started, so the
				// calendar is normally redrawn with no day data here.
				showCalendar(mDays);
				break;
			case LOAD_DATA_FAILED:
				// The server's type_msg is shown when present; otherwise the have_no_data string
				// is shown.
				String _Tips = getResources().getString(R.string.have_no_data);
				if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
					_Tips = msg.obj.toString();
				}
				showEmptyView(_Tips);
				break;
			case UPDATE_STATE_SUCCESS:
				// like was already flipped before the request was sent, so the toast matches the
				// new state. The broadcast with type 2 tells listeners for ACTION_FAVORITE_HOTEL
				// that a follow changed.
				if (mDetail.like.equals(NOTICE_STATE_NO)) {
					Toast.makeText(BallRoomActivity.this, getResources().getString(R.string.notify_unsubscribe_success), Toast.LENGTH_LONG).show();
				} else if (mDetail.like.equals(NOTICE_STATE_YES)) {
					Toast.makeText(BallRoomActivity.this, getResources().getString(R.string.notify_subscribe_success), Toast.LENGTH_LONG).show();
				}
				Intent _Intent = new Intent(Value.ACTION_FAVORITE_HOTEL);
				_Intent.putExtra("type", 2);
				sendBroadcast(_Intent);
				break;
			case UPDATE_STATE_FAILURE:
				Toast.makeText(BallRoomActivity.this, getResources().getString(R.string.oper_fail), Toast.LENGTH_SHORT).show();
				// Toggles the view a second time, undoing the flip made before updateState, and
				// restores like to match.
				changeNoticeView();
				break;
			case Value.NO_NET:// 无网络
				showNoNetView();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() only asks for the activity to close; onCreate keeps running below, so views are
		// still built and the data request still starts.
		if (!isNet) {
			finish();
		}
		setView(R.layout.activity_ball_room);
		// Every activity already in the shared list is finished before this one is added, so
		// opening another hall page closes the earlier ones. Finished entries stay in the list.
		if(Constants.ExtraActivityList != null){
			if (Constants.ExtraActivityList.size() > 0) {
				for(Activity pActivity : Constants.ExtraActivityList){
					if(pActivity != null){
						pActivity.finish();
					}
				}
			}
			Constants.ExtraActivityList.add(this);
		}
		mHttpWork = new HttpWork(this);
		mGson = new Gson();
		mImgLoader = ImageLoader.getInstance(this);
		mYear = Calendar.getInstance().get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so 1 is added to keep mMonth in the 1 to 12 range.
		mMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
		// A missing extra leaves gid null; getData then sends no gid because of its isEmpty check.
		gid = getIntent().getStringExtra(KEY_GID);
		gname = TextUtils.isEmpty(getIntent().getStringExtra(KEY_GNAME)) ? gname : getIntent().getStringExtra(KEY_GNAME);
		 
		// initView has to run before getData, since mHandler writes into the views it looks up.
		initView();
		getData();
	}

	/**
	 * Looks up the views, routes their clicks to onClick, prepares the two follow icons and sets
	 * up the scroll controller; it reads no hall data.
	 */
	private void initView() {
		setTitle(gname);
		mFollowMe = getResources().getDrawable(R.drawable.icon_collected);
		// setCompoundDrawables draws using each drawable's own bounds, so both icons get their
		// minimum size here; without bounds they would not show.
		mFollowMe.setBounds(0, 0, mFollowMe.getMinimumWidth(), mFollowMe.getMinimumHeight());
		mFollowedMe = getResources().getDrawable(R.drawable.icon_collect);
		mFollowedMe.setBounds(0, 0, mFollowedMe.getMinimumWidth(), mFollowedMe.getMinimumHeight());
		cpCalendar = (CalendarPage) findViewById(R.id.cp_calendar);
		tvUpdateTime = (TextView) findViewById(R.id.tv_update_time);
		tvRefresh = (TextView) findViewById(R.id.tv_refresh);
		tvFollowMe = (TextView) findViewById(R.id.tv_follow);
		layoutScheduleEmpty = (RelativeLayout) findViewById(R.id.layout_schedule_empty);
		layoutSchedule = (RelativeLayout) findViewById(R.id.layout_schedule);
		tvCurrentDates = (TextView) findViewById(R.id.tv_current_date);
		ImageView ivRightArrow = (ImageView) findViewById(R.id.iv_right_arrow);
		ImageView ivLeftArrow = (ImageView) findViewById(R.id.iv_left_arrow);
		tvCurrentDates.setOnClickListener(this);
		ivRightArrow.setOnClickListener(this);
		ivLeftArrow.setOnClickListener(this);
		vAddress = findViewById(R.id.v_address);
		vAddress.setOnClickListener(this);
		LinearLayout vNext = (LinearLayout) findViewById(R.id.v_next);
		vNext.setOnClickListener(this);
		tvRefresh.setOnClickListener(this);
		tvFollowMe.setOnClickListener(this);
		findViewById(R.id.iv_cash_back).setOnClickListener(this);
		tvPhotoNum = (TextView) findViewById(R.id.tv_hotel_photo_wall);
		tvPhotoNum.setOnClickListener(this);
		vpPhotoWall = (CustomViewPager) findViewById(R.id.vp_photo_wall);
		layoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);
		controller = new XlkController(this, R.id.view_scrollview, R.id.layout_pic_container,R.id.layout_container);
		// getDimension returns pixels as a float, which is cast to int for the bar height.
		controller.init((int) getResources().getDimension(R.dimen.bottom_layout_height), layoutBottom);
	}

	/**
	 * Fills every detail widget from mDetail on the main thread, after LOAD_DATA_SUCCESS; it also
	 * writes the month label from mYear and mMonth.
	 */
	private void initData() {
		tvCurrentDates.setText(mYear + "年" + mMonth + "月");
		if (mDetail != null) {
			// 关注状态
			mDetail.like = TextUtils.isEmpty(mDetail.like) ? NOTICE_STATE_NO : mDetail.like;
			if (mDetail.like.equals(NOTICE_STATE_NO)) {
				tvFollowMe.setText(R.string.notify_me);
				// 修改图片
				tvFollowMe.setCompoundDrawables(null, mFollowedMe, null, null);
			} else if (mDetail.like.equals(NOTICE_STATE_YES)) {
				tvFollowMe.setText(R.string.notify_me_cancel);
				// 修改图片
				tvFollowMe.setCompoundDrawables(null, mFollowMe, null, null);
			}
			// 评分
			TextView tvHotelLevel = (TextView) findViewById(R.id.tv_hotel_level);
			if (!TextUtils.isEmpty(mDetail.type)) {
				tvHotelLevel.setText(mDetail.type);
			} else {
				tvHotelLevel.setVisibility(View.GONE);
			}
			// 价格
			TextView tvTablePrice = (TextView) findViewById(R.id.tv_table_price);
			// _End is the length of the styled prefix. For price "388" it is 4, so characters 0 to
			// 3 of the formatted text get the red, larger style; the fallback text gets its first
			// three characters styled.
			int _End = 3;
			String _PriceStr = getResources().getString(R.string.undefine_price);
			if (!TextUtils.isEmpty(mDetail.price) && !"0".equals(mDetail.price)) {
				_PriceStr = String.format(getResources().getString(R.string.ball_room_table_price), mDetail.price);
				_End = mDetail.price.length() + 1;
			}
			SpannableString _SpanPice = SystemUtils.changeTextColorAndSize(_PriceStr, 0, _End,
					getResources().getColor(R.color.text_red), getResources().getDimension(R.dimen.ur_text_size_8));
			tvTablePrice.setText(_SpanPice);
			// 桌数
			TextView tvTableNum = (TextView) findViewById(R.id.tv_max_table_num);
			try {
				String _Temp = "";
				// parseInt throws on a null or non-numeric max_number, and the catch then hides
				// the row. max_capacity "1" picks the table-count format and "2" the people-count
				// format; any other value sets empty text.
				if (Integer.parseInt(mDetail.max_number) > 0) {
					if(mDetail.max_capacity.equals("1")){
						_Temp = String.format(getResources().getString(R.string.ball_room_table_num), mDetail.min_number, mDetail.max_number);
					}else if(mDetail.max_capacity.equals("2")){
						_Temp = String.format(getResources().getString(R.string.ball_room_people_num), mDetail.min_number, mDetail.max_number);
					}
					tvTableNum.setText(_Temp);
				} else {
					tvTableNum.setVisibility(View.GONE);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				tvTableNum.setVisibility(View.GONE);
			}

			// Tag标签
			if (!TextUtils.isEmpty(mDetail.hall_tag)) {
				findViewById(R.id.layout_tag).setVisibility(View.VISIBLE);
				FlowLayout layoutTag = (FlowLayout) findViewById(R.id.flow_layout);
				// Old tag views are removed first, so a second initData call does not add the tags
				// twice.
				layoutTag.removeAllViews();
				// Tags are split on single spaces, and each one becomes its own styled TextView in
				// the FlowLayout.
				String[] _Tags = mDetail.hall_tag.split(" ");
				int _PaddingTop = (int) getResources().getDimension(R.dimen.space_2);
				int _PaddingLeft = (int) getResources().getDimension(R.dimen.space_5);
				for (String pTag : _Tags) {
					TextView _TextView = new TextView(this);
					_TextView.setText(pTag);
					_TextView.setTextColor(getResources().getColor(R.color.text_gray_2));
					_TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ur_text_size_5));
					_TextView.setBackgroundResource(R.drawable.bg_tag);
					_TextView.setPadding(_PaddingLeft, 0, _PaddingLeft, _PaddingTop);
					layoutTag.addView(_TextView);
				}
			} else {
				findViewById(R.id.layout_tag).setVisibility(View.GONE);
			}
			// 地点
			TextView tvAddress = (TextView) vAddress.findViewById(R.id.tv_item_content);
			tvAddress.setText(mDetail.detail_address);
			TextView tvAddressDes = (TextView) vAddress.findViewById(R.id.tv_item_des);
			if (!TextUtils.isEmpty(mDetail.distance)) {
				// distance is in meters. For "2345", 2.345 is rounded half-up to 2.3 and shown in
				// kilometers. Values of 1000 or less, such as "850", are shown as the raw string
				// in meters.
				BigDecimal _Bg = new BigDecimal(Double.valueOf(mDetail.distance) / 1000);
				double _Double = _Bg.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				String _Distance;
				if (Double.valueOf(mDetail.distance) > 1000.0) {
					_Distance = _Double + "公里";
				} else {
					_Distance = mDetail.distance + "米";
				}
				tvAddressDes.setText(TextUtils.isEmpty(mDetail.biz_district) ? "距离" + _Distance : mDetail.biz_district + " 距离" + _Distance);
			} else {
				tvAddressDes.setText("");
			}

			String _None = "-";
			String _ZEARO = "0";
			// 面积
			String _Mianji = String.format(getResources().getString(R.string.ball_room_mian_ji), mDetail.area);
			// For "-" or "0", the last two characters of the formatted text are cut off; text of
			// length 10 keeps its first 8. Height and floor below drop one character.
			if (_None.equals(mDetail.area) || _ZEARO.equals(mDetail.area)) {
				showView(R.id.tv_mianji, _Mianji.substring(0, _Mianji.length() - 2), true);
			} else {
				showView(R.id.tv_mianji, _Mianji, true);
			}

			// 天高
			String _Tinggao = String.format(getResources().getString(R.string.ball_room_ting_gao), mDetail.height);
			if (_None.equals(mDetail.height) || _ZEARO.equals(mDetail.height)) {
				showView(R.id.tv_tinggao, _Tinggao.substring(0, _Tinggao.length() - 1), true);
			} else {
				showView(R.id.tv_tinggao, _Tinggao, true);
			}

			// 楼层
			String _Louceng = String.format(getResources().getString(R.string.ball_room_lou_ceng), mDetail.floor);
			if (_None.equals(mDetail.floor) || _ZEARO.equals(mDetail.floor)) {
				showView(R.id.tv_louceng, _Louceng.substring(0, _Louceng.length() - 1), true);
			} else {
				showView(R.id.tv_louceng, _Louceng, true);
			}

			// 桌型
			showView(R.id.tv_zhuoxing, String.format(getResources().getString(R.string.ball_room_zhuo_xing), mDetail.desk_type),
					true);
			// 柱子
			showView(R.id.tv_zhuzi, String.format(getResources().getString(R.string.ball_room_zhu_zi), mDetail.pillars), true);
			// 窗户
			showView(R.id.tv_chuanghu, String.format(getResources().getString(R.string.ball_room_chuang_hu), mDetail.window),
					true);
			// 停车位
			showView(R.id.tv_tingchewei, String.format(getResources().getString(R.string.ball_room_ting_che_wei), mDetail.parking),
					false);
			// 化妆间
			showView(R.id.tv_huazhuangjian,
					String.format(getResources().getString(R.string.ball_room_hua_zhuang_jian), mDetail.dressing), false);
			// 婚房
			showView(R.id.tv_hunfang,
					String.format(getResources().getString(R.string.ball_room_hun_fang), mDetail.weddingroom), true);
			// 开瓶费
			showView(R.id.tv_kaipingfei,
					String.format(getResources().getString(R.string.ball_room_kai_ping_fei), mDetail.corkage), false);
			// 入场费
			showView(R.id.tv_ruchangfei,
					String.format(getResources().getString(R.string.ball_room_ru_chang_fei), mDetail.entrance), false);
			// 服务费
			showView(R.id.tv_fuwufei,
					String.format(getResources().getString(R.string.ball_room_fu_wu_fei), mDetail.service), false);
			// 场地费
			showView(R.id.tv_changdifei,
					String.format(getResources().getString(R.string.ball_room_chang_di_fei), mDetail.place), false);
			// 厅房切换
			LinearLayout layoutBanquetHall = (LinearLayout) findViewById(R.id.layout_banquet_hall);
			LinearLayout layoutHallTag = (LinearLayout) findViewById(R.id.layout_banquet_hall_tag);
			// Each other hall gets an inflated row. Tapping it starts a new BallRoomActivity with
			// that hall's gid and name, and its onCreate then finishes this one through
			// ExtraActivityList.
			if (mDetail.other_hall_list != null && mDetail.other_hall_list.size() > 0) {
				layoutBanquetHall.removeAllViews();
				for (final BallroomItem pBallroom : mDetail.other_hall_list) {
					View _View = View.inflate(this, R.layout.view_hotel_ball_room, null);
					TextView tvBallRoomName = (TextView) _View.findViewById(R.id.tv_ball_room_name);
					TextView tvTbPrice = (TextView) _View.findViewById(R.id.tv_table_price);
					TextView tvTbNum = (TextView) _View.findViewById(R.id.tv_table_num);
					TextView tvBallRoomInfo = (TextView) _View.findViewById(R.id.tv_ball_room_info);
					ImageView ivBallRoomImg = (ImageView) _View.findViewById(R.id.iv_ball_room_img);
					mImgLoader.displayImage(pBallroom.img, ivBallRoomImg, R.drawable.loading_img);
					tvBallRoomName.setText(" " + pBallroom.gname);
					int _EndLength = 3;
					String _TablePriceStr = getResources().getString(R.string.undefine_price);
					if (!TextUtils.isEmpty(pBallroom.gprice) && !"0".endsWith(pBallroom.gprice)) {
						_TablePriceStr = String.format(getResources().getString(R.string.ball_room_table_price), pBallroom.gprice);
						// As with the main price, the styled prefix is the price length plus one,
						// e.g. 5 for "1288".
						_EndLength = pBallroom.gprice.length() + 1;
					}
					SpannableString _SpanTablePice = SystemUtils.changeTextColorAndSize(_TablePriceStr, 0, _EndLength,
							getResources().getColor(R.color.text_red),
							getResources().getDimension(R.dimen.ur_text_size_6));
					tvTbPrice.setText(_SpanTablePice);
					// Every character except the last is styled, e.g. a 7-character range styles
					// indexes 0 to 5. A range of one character or none hides the view.
					if (!TextUtils.isEmpty(pBallroom.number_range) && pBallroom.number_range.length() > 1) {
						SpannableString _SpanRange = SystemUtils.changeTextColorAndSize(pBallroom.number_range, 0,
								pBallroom.number_range.length() - 1,
								getResources().getColor(R.color.text_gray_2),
								getResources().getDimension(R.dimen.ur_text_size_5_3));
						tvTbNum.setText(_SpanRange);
					} else {
						tvTbNum.setVisibility(View.GONE);
					}
					tvBallRoomInfo.setText(" " + pBallroom.type_area_height);
					_View.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent _Intent = new Intent(BallRoomActivity.this, BallRoomActivity.class);
							_Intent.putExtra(BallRoomActivity.KEY_GID, pBallroom.gid);
							_Intent.putExtra(BallRoomActivity.KEY_GNAME, pBallroom.gname);
							startActivity(_Intent);
						}
					});
					layoutBanquetHall.addView(_View);
				}
				TextView tvTotalNum = (TextView) findViewById(R.id.tv_banquet_hall_num);
				tvTotalNum.setOnClickListener(this);
				// The count includes this hall, so three other halls show 4. Indexes 2 to length-4
				// of the formatted text get the red style.
				String _TotalNum = String.format(getResources().getString(R.string.ball_room_total_num),
						(mDetail.other_hall_list.size() + 1));
				SpannableString _SpanNum = SystemUtils.changeTextColorAndSize(_TotalNum, 2, _TotalNum.length() - 4,
						getResources().getColor(R.color.text_red), getResources().getDimension(R.dimen.ur_text_size_5_5));
				tvTotalNum.setText(_SpanNum);
			} else {
				layoutHallTag.setVisibility(View.GONE);
				layoutBanquetHall.setVisibility(View.GONE);
			}

			// 电话
			TextView tvCall = (TextView) findViewById(R.id.tv_call);
			String _PhoneNum = getResources().getString(R.string.call_hotel);
			// A comma separates main number and extension. "12345,678" becomes the call_hotel
			// prefix plus "12345 转 678", and only the " 转 " separator gets the white, smaller
			// style.
			if (mDetail.stel_num.contains(",")) {
				_PhoneNum=_PhoneNum +mDetail.stel_num.replace(",", " 转 ");
				SpannableString _SpanPhone = SystemUtils.changeTextColorAndSize(_PhoneNum, _PhoneNum.indexOf(" 转 "),
						_PhoneNum.indexOf(" 转 ") + " 转 ".length(), getResources().getColor(R.color.text_white), getResources().getDimension(R.dimen.ur_text_size_4_5));
				tvCall.setText(_SpanPhone);
			} else {
				tvCall.setText(_PhoneNum + mDetail.stel_num);
			}
			// 图片
			if (mDetail != null && mDetail.images_list != null && mDetail.images_list.size() > 0) {
				// The counter starts at page one, e.g. "1/6" for six images, and onPageSelected
				// turns the 0-based position into the same form.
				tvPhotoNum.setText("1/" + mDetail.images_list.size());
			} else {
				tvPhotoNum.setVisibility(View.GONE);
			}
			// The adapter is set even when images_list is null or empty, so the pager always has
			// one.
			ViewPagerAdatper adapter = new ViewPagerAdatper(this, mDetail.images_list);
			vpPhotoWall.setAdapter(adapter);
			vpPhotoWall.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int pPosition) {
					if (mDetail != null && mDetail.images_list != null && mDetail.images_list.size() > 0) {
						tvPhotoNum.setText((pPosition + 1) + "/" + mDetail.images_list.size());
					}
				}

				@Override
				public void onPageScrolled(int pPosition, float pPositionOffset, int pPositionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int pState) {
				}
			});
			vpPhotoWall.setOnClickCustomListener(new CustomViewPager.OnClickCustomListener() {

				@Override
				public void onClick() {
					if (controller != null) {
						controller.scaleInAnimation();
					}
				}
			});
		}
	}

	/**
	 * Sets the day-tap listener again on every call, then hands the day data to the page and
	 * redraws it. A tap logs a tracking event and opens ScheduleDetailActivity with the tapped day
	 * and the hall's sid, gid and name.
	 */
	private void showCalendar(HotDays pDays) {
		cpCalendar.setCalDayClickListerner(new CalendarPage.OnDayClickListener() {

			@Override
			public void onDayClick(LunarCalendar pCal, View pView) {
				Tongji.tg_02_01_01_01(BallRoomActivity.this);
				Intent _Intent = new Intent(BallRoomActivity.this, ScheduleDetailActivity.class);
				_Intent.putExtra("SELECT_DAY", pCal);
				_Intent.putExtra("KEY_SID", mDetail.sid);
				_Intent.putExtra("KEY_GID", mDetail.gid);
				_Intent.putExtra("KEY_GNAME", mDetail.gname);
				startActivity(_Intent);
			}
		});
		cpCalendar.setHotDays(pDays);
		cpCalendar.showDays();
	}

	

	/**
	 * 接收登录或注册后返回的参数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REGISTER_ACTIVITY_REQ_CODE is the request code used for the follow-login flow in onClick.
		// Other results are ignored.
		if (requestCode == Constants.REGISTER_ACTIVITY_REQ_CODE) {
			if (resultCode == Constants.REGISTER_ACTIVITY_RES_CODE) {
				// Only the local view and like are flipped on this path; updateState is not called
				// from here.
				changeNoticeView();
			}
		}
	}
	

	/**
	 * 修改关注状态的view
	 */
	private void changeNoticeView() {
		// The follow state is read from the top compound drawable (index 1) and compared by equals
		// with the two cached icons; a drawable matching neither changes nothing. Each direction
		// records its own Tongji event and updates mDetail.like, so mDetail must be loaded.
		if (tvFollowMe.getCompoundDrawables()[1] != null
				&& mFollowedMe.equals(tvFollowMe.getCompoundDrawables()[1])) {
			// 修改图片和字
			tvFollowMe.setCompoundDrawables(null, mFollowMe, null, null);
			tvFollowMe.setText(R.string.notify_me_cancel);
			mDetail.like = NOTICE_STATE_YES;
			Tongji.tg_02_02_01_01(this);
		} else if (tvFollowMe.getCompoundDrawables()[1] != null
				&& mFollowMe.equals(tvFollowMe.getCompoundDrawables()[1])) {
			// 修改图片和字
			tvFollowMe.setCompoundDrawables(null, mFollowedMe, null, null);
			tvFollowMe.setText(R.string.notify_me);
			mDetail.like = NOTICE_STATE_NO;
			Tongji.tg_02_03_02_01(this);
		}
	}

	/**
	 * When pHideSecode is true, the character at index 1 is colored text_white. Everything after
	 * the first full-width colon "：" then gets the gray, smaller style; for "ab：cd" that is "cd".
	 * With no colon, indexOf gives -1, so the whole text is styled.
	 */
	private void showView(int pRes, CharSequence pValue, boolean pHideSecode) {
		SpannableString _TxtSpan = new SpannableString(pValue);
		if (pHideSecode) {
			ForegroundColorSpan _ColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_white));
			_TxtSpan.setSpan(_ColorSpan, 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		_TxtSpan = SystemUtils.changeTextColorAndSize(_TxtSpan, _TxtSpan.toString().indexOf("：") + 1, pValue.length(),
				getResources().getColor(R.color.text_gray_2),
				getResources().getDimension(R.dimen.ur_text_size_5_3));
		TextView tvContent = (TextView) findViewById(pRes);
		// Empty text hides the view rather than showing a blank row.
		if (!TextUtils.isEmpty(_TxtSpan)) {
			tvContent.setText(_TxtSpan);
		} else {
			tvContent.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent _Intent;
		switch (v.getId()) {
		// 跳转至Map界面
		case R.id.v_address:
			// Both coordinates must be positive; a zero or negative value shows location_failed
			// instead of opening the map.
			if (mDetail != null && mDetail.longitude>0 && mDetail.latitude>0) {
				_Intent = new Intent(BallRoomActivity.this, MapActivity.class);
				_Intent.putExtra(MapActivity.KEY_LONGITUDE, mDetail.longitude);
				_Intent.putExtra(MapActivity.KEY_LATITUDE, mDetail.latitude);
				_Intent.putExtra("KEY_SNAME", gname);
				startActivity(_Intent);
			} else {
				Toast.makeText(BallRoomActivity.this, getResources().getString(R.string.location_failed), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.tv_current_date:
			// 选择时间
			showMonPicker();
			break;
		case R.id.iv_right_arrow:
			// mMonth + 1 can be 13, which changeCalendar passes to Calendar as index 12; the
			// lenient Calendar rolls that to January of the next year. The left arrow's 0 rolls
			// back to December of the previous year.
			changeCalendar(mYear, mMonth + 1);
			break;
		case R.id.iv_left_arrow:
			changeCalendar(mYear, mMonth - 1);
			break;
		case R.id.tv_refresh:// 重新获取档期数据
			// Passing the current month reloads its schedule without moving the calendar.
			changeCalendar(mYear, mMonth);
			break;
		// A logged-in user sees the view flip at once, and updateState then sends the new like
		// value. A guest's registration is handed the flipped value. The view and like only
		// flip when REGISTER_ACTIVITY_RES_CODE comes back for REGISTER_ACTIVITY_REQ_CODE.
		case R.id.tv_follow:
			// A non-empty stored uid counts as logged in.
			if (!TextUtils.isEmpty(PreferencesData.getUid(BallRoomActivity.this))) {
				changeNoticeView();
				updateState();
			} else {
				_Intent = new Intent(BallRoomActivity.this,RegisterActivity.class);
				_Intent.putExtra(RegisterActivity.KEY_FROM, RegisterActivity.NOTICE_ME);
				_Intent.putExtra("KEY_SID", mDetail.sid);
				_Intent.putExtra("KEY_GID", mDetail.gid);
				_Intent.putExtra("KEY_GNAME", mDetail.gname);
				// The opposite state is sent to registration; a like that is neither "0" nor "1"
				// is passed on unchanged.
				String _State = mDetail.like;
				if (NOTICE_STATE_YES.equals(mDetail.like)) {
					_State = NOTICE_STATE_NO;
				} else if (NOTICE_STATE_NO.equals(mDetail.like)) {
					_State = NOTICE_STATE_YES;
				}
				_Intent.putExtra(RegisterActivity.KEY_NOTICE_STATE, _State);
				startActivityForResult(_Intent, Constants.REGISTER_ACTIVITY_REQ_CODE);
			}
			break;
		case R.id.iv_cash_back:
			Tongji.tg_02_05_01_01(this);
			Intent intent = new Intent();
			// Logged-in users open the cash-back list; guests go to registration tagged
			// CASH_BACK_LIST.
			if (!TextUtils.isEmpty(PreferencesData.getUid(this))) {
				intent.setClass(this, CashStatusList.class);
			} else {
				intent.setClass(this, RegisterActivity.class);
				intent.putExtra(RegisterActivity.KEY_FROM, RegisterActivity.CASH_BACK_LIST);
			}
			startActivity(intent);
			break;
		case R.id.tv_banquet_hall_num:
			_Intent = new Intent(this, HotelDetailActivity.class);
			_Intent.putExtra("KEY_SID", mDetail.sid);
			_Intent.putExtra("KEY_SNAME", mDetail.sname);
			startActivity(_Intent);
			break;
		case R.id.v_next:
			Tongji.tg_02_04_01_01(this);
			// The raw stel_num, comma included, is handed to callPhone.
			HotelUtils.callPhone(this, mDetail.stel_num);
			break;
		case R.id.tv_hotel_photo_wall:
			if(mDetail != null && mDetail.images_list != null && mDetail.images_list.size() >0){
				Intent _PhotoIntent = new Intent(BallRoomActivity.this, HotelPhotoWallActivity.class);
				_PhotoIntent.putExtra("KEY_PHOTO_WALL_LIST", mDetail.images_list);
				_PhotoIntent.putExtra("KEY_SNAME", mDetail.gname);
				startActivity(_PhotoIntent);
			}else{
				Toast.makeText(this, getResources().getString(R.string.have_no_hotel_pic), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * 更新关注状态
	 */
	private void updateState() {
		// Sends uid, sid and gid, each only when non-empty, with status set to mDetail.like, which
		// the caller has already flipped. A "type" of "2" in the reply is success; anything else
		// is failure.
		new Thread() {
			public void run() {
				try {
					HashMap<String, String> _ReqMap = new HashMap<String, String>();
					if (!TextUtils.isEmpty(PreferencesData.getUid(BallRoomActivity.this))) {
						_ReqMap.put("uid", PreferencesData.getUid(BallRoomActivity.this));
					}
					if (!TextUtils.isEmpty(mDetail.sid)) {
						_ReqMap.put("sid", mDetail.sid);
					}
					// 宴会厅ID
					if (!TextUtils.isEmpty(gid)) {
						_ReqMap.put("gid", gid);
					}
					_ReqMap.put("status", mDetail.like);
					String _ReqJson = mGson.toJson(_ReqMap);
					MyLog.i(TAG, "_ReqStr>>" + _ReqJson);
					String _ResultJson = mHttpWork.Favorit(_ReqJson);
					MyLog.i(TAG, "_ResultStr>>" + _ResultJson);
					String _Type = SystemUtils.ParseJson(_ResultJson, "type");
					if (!TextUtils.isEmpty(_Type) && _Type.equals("2")) {
						mHandler.sendEmptyMessage(UPDATE_STATE_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(UPDATE_STATE_FAILURE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failed request reverts the follow state; the loaded page stays.
					mHandler.sendEmptyMessage(UPDATE_STATE_FAILURE);
				}
			};
		}.start();
	}
	
	/**
	 * 获取档期数据
	 */
	private void getMonthSchedule() {
		// _Year and _Mon are copied before the thread starts, so the reply is tagged with the
		// month requested even if mYear or mMonth change before it arrives.
		mDays=null;
		final int _Year = mYear, _Mon = mMonth;
		new Thread() {
			public void run() {
				// 获取月份接口
				try {
					HashMap<String, Object> _ReqMap = new HashMap<String, Object>();
					if (!TextUtils.isEmpty(mDetail.gid)) {
						_ReqMap.put("gid", mDetail.gid);
					}
					if (!TextUtils.isEmpty(mDetail.sid)) {
						_ReqMap.put("sid", mDetail.sid);
					}
					// The month is not zero-padded, so _Mon 3 gives a key ending in "-3". The same
					// string is the key read back from hot_days_list.
					String[] _ResMonth = new String[]{_Year + "-" + _Mon};
					_ReqMap.put("month_list", _ResMonth);
					String _ReqJson = mGson.toJson(_ReqMap);
					MyLog.i(TAG, "_ReqStr>>" + _ReqJson);
					String _ResultJson = mHttpWork.getHallDays(_ReqJson);
					MyLog.i(TAG, "_ResultStr>>" + _ResultJson);
					String _Type = SystemUtils.ParseJson(_ResultJson, "type");
					if (!TextUtils.isEmpty(_Type) && _Type.equals("2")) {
						JSONObject _Json = new JSONObject(_ResultJson);
						if(_Json.has("last_update_time")){
							mUpdateTime = _Json.getLong("last_update_time");
						}
						String _HotDaysList = SystemUtils.ParseJson(_ResultJson, "hot_days_list");
						// Success needs a non-empty entry for the requested month; a "type" of "2"
						// with no such entry still counts as LOAD_SCHEDULE_FAILED.
						if(!TextUtils.isEmpty(SystemUtils.ParseJson(_HotDaysList, _ResMonth[0]))){
							Message _Message = mHandler.obtainMessage(LOAD_SCHEDULE_SUCCESS, _Year, _Mon);
							_Message.obj = mGson.fromJson(SystemUtils.ParseJson(_HotDaysList, _ResMonth[0]), new TypeToken<HotDays>() {}.getType());
							mHandler.sendMessageDelayed(_Message, 1);
						}else{
							mHandler.obtainMessage(LOAD_SCHEDULE_FAILED, _Year, _Mon).sendToTarget();
						}
					} else {
						mHandler.obtainMessage(LOAD_SCHEDULE_FAILED, _Year, _Mon).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.obtainMessage(LOAD_SCHEDULE_FAILED, _Year, _Mon).sendToTarget();
				}
			};
		}.start();
	}

	/**
	 * 获取页面数据
	 */
	private void getData() {
		// The progress shown here is removed by the first message mHandler handles, whatever its
		// code. The request carries the optional gid and uid plus the location from BizData.
		showProgress();
		new Thread() {
			public void run() {
				try {
					HashMap<String, String> _ReqMap = new HashMap<String, String>();
					if (!TextUtils.isEmpty(gid)) {
						_ReqMap.put("gid", gid);
					}
					if (!TextUtils.isEmpty(PreferencesData.getUid(BallRoomActivity.this))) {
						_ReqMap.put("uid", PreferencesData.getUid(BallRoomActivity.this));
					}
					_ReqMap.put("longitude",
							BizData.getBdLocalItem(BallRoomActivity.this).Longitude);
					_ReqMap.put("latitude",
							BizData.getBdLocalItem(BallRoomActivity.this).Latitude);
					String _ReqStr = mGson.toJson(_ReqMap);
					MyLog.i(TAG, "_ReqStr>>" + _ReqStr);
					// Network availability is checked again on the worker thread. Both a lost
					// connection and any exception lead to the no-network view through code NO_NET.
					if (NetTools.isNet(BallRoomActivity.this)) {
						String _ResStr = mHttpWork.getBallRoomDetail(_ReqStr);
						MyLog.i(TAG, "_ResStr>>" + _ResStr);

						// A "type" of "2" is success. mDetail is assigned from "hall_detail"
						// before the message is posted, so the handler sees the new value.
						if (SystemUtils.ParseJson(_ResStr, "type").equals("2")) {
							String _DetailStr = SystemUtils.ParseJson(_ResStr, "hall_detail");
							mDetail = mGson.fromJson(_DetailStr, new TypeToken<BallroomDetail>() {
							}.getType());
							mHandler.sendEmptyMessage(LOAD_DATA_SUCCESS);
						} else {
							// The server's type_msg travels in msg.obj, and the handler shows it
							// in the empty view.
							String _TypeMsg = SystemUtils.ParseJson(_ResStr, "type_msg");
							Message _Msg = new Message();
							_Msg.what = LOAD_DATA_FAILED;
							_Msg.obj = _TypeMsg;
							mHandler.sendMessage(_Msg);
						}
					} else {
						mHandler.sendEmptyMessage(Value.NO_NET);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(Value.NO_NET);
				}
			};
		}.start();
	}

	/**
	 * 选择时间
	 */
	private void showMonPicker() {
		// A month-only picker. Its selection goes straight to changeCalendar, which treats the
		// month as 1-based; the current year and month are set after show().
		MyDatePicker _Picker = new MyDatePicker(this, MyDatePicker.MONTH);
		_Picker.show(new IDatePickerSelect() {

			@Override
			public void BeSelected(int pYear, int pMonth, int pDay) {
				changeCalendar(pYear, pMonth);
			}
		});
		_Picker.setCurrentYear(mYear);
		_Picker.setCurrentMonth(mMonth);
	}

	/**
	 * 换月或者重新获取档期数据
	 * 
	 * @param pYear
	 * @param pMonth
	 */
	private void changeCalendar(int pYear, int pMonth) {
		// Sets the page's calendar to day 1 of the given month and writes it back. Year and month
		// are then read back from the Calendar, so overflowed months such as 13 or 0 arrive
		// normalized before the label is updated and the month is fetched.
		Calendar _Calendar = cpCalendar.getCalendar();
		_Calendar.set(pYear, pMonth - 1, 1);
		cpCalendar.setCalendar(_Calendar);
		mYear = _Calendar.get(Calendar.YEAR);
		mMonth = _Calendar.get(Calendar.MONTH) + 1;
		tvCurrentDates.setText(mYear + "年" + mMonth + "月");
		getMonthSchedule();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Shows the bottom bar again each time the screen returns to the foreground.
		if(layoutBottom!=null){
			layoutBottom.setVisibility(View.VISIBLE);
			layoutBottom.invalidate();
		}
	}
}
