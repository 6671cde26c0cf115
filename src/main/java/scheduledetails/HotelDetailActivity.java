/*
 * Shows one hotel's details. onCreate builds the views, then getData fetches the hotel on a worker
 * thread and posts a what code to mHandler, which on the main thread either fills the screen
 * through initData or shows an empty or no-network view. The follow state is held in two places:
 * mDetail.attention, and which of two drawables sits on top of tvFollowMe. changeNoticeView flips
 * both together, and updateState then sends the new attention value; a failed send flips them back
 * through the same method. Taps on the address, phone, photo counter and cash-back views open
 * other screens, some only when a uid is stored.
 */
package scheduledetails;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import bean.BallroomItem;
import bean.HotelDetail;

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
import java.util.HashMap;

import main.HotelUtils;

import network.HttpWork;
import network.NetTools;

import userInfo.CashStatusList;

import view.CustomViewPager;
import view.FlowLayout;
import view.XlkController;

import xlk.hotel.helper.beijing.R;

public class HotelDetailActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = HotelDetailActivity.class.getSimpleName();
	/**
	 * Intent extra keys read in initView and passed on to the map, photo-wall and register
	 * screens.
	 */
	public static final String KEY_SNAME = "KEY_SNAME";
	/**
	 * The two values of mDetail.attention that mHandler compares against after a successful
	 * update.
	 */
	public static final String NOTICE_STATE_YES = "1";
	public static final String NOTICE_STATE_NO = "0";
	public static final String KEY_SID = "KEY_SID";
	/**
	 * Assigned on the getData worker thread and read on the main thread only after
	 * LOAD_DATA_SUCCESS has been handled.
	 */
	private HotelDetail mDetail;
	private LinearLayout layoutBottom, layoutBanquetHall;
	private TextView tvFollowMe, tvHotelPhotoWall, tvHotelLevel, tvTablePrice, tvMaxTableNum, tvBanquetHallTag;
	private CustomViewPager vpPhotoWall;
	private View vAddress;
	private View vNext;
	/**
	 * mFollowedMe is the top icon while attention is "0" and mFollowMe while it is "1";
	 * changeNoticeView reads the current state back from which of these two instances is on the
	 * view.
	 */
	private Drawable mFollowMe, mFollowedMe;

	/**
	 * What codes posted to mHandler, the first two by getData's thread and the last two by
	 * updateState's thread.
	 */
	private static final int LOAD_DATA_SUCCESS = 101;
	private static final int LOAD_DATA_FAILED = 102;
	private static final int UPDATE_STATE_SUCCESS = 103;
	private static final int UPDATE_STATE_FAILURE = 104;

	/**
	 * sname keeps this default and is used as the title when the launching intent has no
	 * KEY_SNAME.
	 */
	private String sid = "", sname = "酒店详情";
	private Gson mGson;
	private HttpWork mHttpWork;
	private ImageLoader mImgLoader;
	private XlkController controller;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isNet)
			finish();
		setView(R.layout.activity_hotel_detail);
		mHttpWork = new HttpWork(this);
		mGson = new Gson();
		mImgLoader = ImageLoader.getInstance(this);
		// initView must run before getData because the request reads the sid that initView takes
		// from the intent.
		initView();
		getData();
	}

	/**
	 * Fills every section from mDetail; it is called only from mHandler on LOAD_DATA_SUCCESS, and
	 * it does nothing if parsing left mDetail null.
	 */
	private void initData() {

		if (mDetail != null) {
			
			// An empty attention is normalised to "0", so the equals calls here and in
			// changeNoticeView see a known value; a value other than "0" or "1" sets neither text
			// nor icon.
			mDetail.attention = TextUtils.isEmpty(mDetail.attention) ? "0" : mDetail.attention;
			if (mDetail.attention.equals("0")) {// 未关注
				tvFollowMe.setText(R.string.notify_me);
				tvFollowMe.setCompoundDrawables(null, mFollowedMe, null, null);
			} else if (mDetail.attention.equals("1")) { // 已关注
				tvFollowMe.setText(R.string.notify_me_cancel);
				tvFollowMe.setCompoundDrawables(null, mFollowMe, null, null);
			}
			
			
			if(!TextUtils.isEmpty(mDetail.shop_type))
				tvHotelLevel.setText(mDetail.shop_type);
			else
				tvHotelLevel.setVisibility(View.GONE);

			String temp = getResources().getString(R.string.undefine_price);
			// end is the count of leading characters coloured red. With price_range "3000-5000" it
			// is 10, one more than the range's length; with no usable range, the first 3
			// characters of the undefined-price text are coloured.
			int end = 3;
			if (!TextUtils.isEmpty(mDetail.price_range) && !mDetail.price_range.equals("0-0") && !mDetail.price_range.equals("0")) {
				temp = String.format(getResources().getString(R.string.ball_room_table_price), mDetail.price_range);
				end = 1 + mDetail.price_range.length();
			}

			SpannableString spanPice = SystemUtils.changeTextColorAndSize(temp, 0, end, getResources().getColor(R.color.text_red), getResources().getDimension(R.dimen.ur_text_size_8));
			this.tvTablePrice.setText(spanPice);

			try {
				temp = "";
				// parseInt throws on a null or non-numeric max_number, and the catch below hides
				// the view. Here max_capacity "1" picks the table wording and "2" the people
				// wording, with "X" replaced by the number.
				if (Integer.parseInt(mDetail.max_number) > 0) {
					
					if(mDetail.max_capacity.equals("1")) {
						temp = getResources().getString(R.string.max_table).replace("X", mDetail.max_number);	
					} else if(mDetail.max_capacity.equals("2")) {
						temp = getResources().getString(R.string.max_people).replace("X", mDetail.max_number);
					}
					
					// With halls present, their count is prefixed. If max_capacity matched neither
					// case, temp was empty and only the count is shown.
					if(mDetail != null && mDetail.ballroom_list != null && mDetail.ballroom_list.size() > 0) {
						temp = " 共" + mDetail.ballroom_list.size() + "个厅," + temp;
					}
					tvMaxTableNum.setText(temp);
				} else {
					tvMaxTableNum.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				tvMaxTableNum.setVisibility(View.GONE);
			}
			TextView tvAddress = (TextView) vAddress.findViewById(R.id.tv_item_content);
			tvAddress.setText(mDetail.detail_address);

			TextView tvAddressDes = (TextView) vAddress.findViewById(R.id.tv_item_des);
			if (!TextUtils.isEmpty(mDetail.distance)) {
				// distance is in metres. "2345" becomes 2.345, which rounds half-up to 2.3 and is
				// shown in kilometres. "800", or exactly "1000" (the test is strictly greater), is
				// shown as the raw string in metres.
				BigDecimal bigDecimal = new BigDecimal(Double.valueOf(mDetail.distance) / 1000);
				double kilometers = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				String distanceText;
				if (Double.valueOf(mDetail.distance) > 1000) {
					distanceText = kilometers + "公里";
				}else {
					distanceText = mDetail.distance + "米";
				}

				// The business district, when present, is put in front of the distance text.
				tvAddressDes.setText(TextUtils.isEmpty(mDetail.biz_district) ? "距离" + distanceText : mDetail.biz_district + " 距离" + distanceText);
			} else {
				tvAddressDes.setText("");
			}

			// 显示酒店标签
			if (!TextUtils.isEmpty(mDetail.hotel_tag)) {
				findViewById(R.id.layout_tag).setVisibility(View.VISIBLE);
				FlowLayout layoutTag = (FlowLayout) findViewById(R.id.flow_layout);
				// Old children are removed first, so a repeated initData does not duplicate tags;
				// each space-separated token becomes one inflated tag view.
				layoutTag.removeAllViews();
				String[] tags = mDetail.hotel_tag.split(" ");
				
				for (String tag : tags) {
					TextView tagView = (TextView) View.inflate(this, R.layout.view_tag, null);
					tagView.setText(tag);
					layoutTag.addView(tagView);
				}
			} 
			else
				findViewById(R.id.layout_tag).setVisibility(View.GONE);
			//显示宴会列表
			if(mDetail.ballroom_list != null && mDetail.ballroom_list.size() > 0) { // ------宴会列表
				// Cleared before adding so the hall rows are rebuilt, not appended, if data is
				// loaded again.
				layoutBanquetHall.removeAllViews();
				// ballroom is final so each row's click listener captures its own hall and opens
				// BallRoomActivity with that gid and name.
				for (final BallroomItem ballroom : mDetail.ballroom_list) {
					final View roomView = View.inflate(this, R.layout.view_hotel_ball_room, null);
					TextView tvBallRoomName = (TextView) roomView.findViewById(R.id.tv_ball_room_name);
					TextView tvTablePrice = (TextView) roomView.findViewById(R.id.tv_table_price);
					TextView tvTableNum = (TextView) roomView.findViewById(R.id.tv_table_num);
					TextView tvBallRoomInfo = (TextView) roomView.findViewById(R.id.tv_ball_room_info);
					ImageView ivBallRoomImg = (ImageView) roomView.findViewById(R.id.iv_ball_room_img);
					mImgLoader.displayImage(ballroom.img, ivBallRoomImg, R.drawable.loading_img);

					tvBallRoomName.setText(" " + ballroom.gname);

					String tablePriceStr = getResources().getString(R.string.undefine_price);
					// Same red-prefix rule as the hotel price above, here with the smaller text
					// size.
					int endLength = 3;
					if (!TextUtils.isEmpty(ballroom.gprice) && !"0".endsWith(ballroom.gprice)) {
						tablePriceStr = String.format(getResources().getString(R.string.ball_room_table_price), ballroom.gprice);
						endLength = 1 + ballroom.gprice.length();
					}
					final SpannableString spanTablePice = SystemUtils.changeTextColorAndSize(tablePriceStr, 0, endLength, getResources().getColor(R.color.text_red), getResources().getDimension(R.dimen.ur_text_size_6));
					tvTablePrice.setText(spanTablePice);

					// The range text is restyled on all but its last character, so it needs at
					// least two characters. For "10-20" the first four characters are styled and
					// the last keeps the view's own style.
					if (!TextUtils.isEmpty(ballroom.number_range) && ballroom.number_range.length() > 1) {
						final SpannableString spanRange = SystemUtils.changeTextColorAndSize(ballroom.number_range, 0, ballroom.number_range.length() - 1, getResources().getColor(R.color.text_gray_2), getResources().getDimension(R.dimen.ur_text_size_5_3));
						tvTableNum.setText(spanRange);
					} else {
						tvTableNum.setVisibility(View.GONE);
					}

					tvBallRoomInfo.setText(" " + ballroom.type_area_height);

					roomView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(HotelDetailActivity.this, BallRoomActivity.class);
							intent.putExtra("KEY_GID", ballroom.gid);
							intent.putExtra("KEY_GNAME", ballroom.gname);
							startActivity(intent);
						}
					});


					layoutBanquetHall.addView(roomView);
				}
			} else {
				tvBanquetHallTag.setVisibility(View.GONE);
				layoutBanquetHall.setVisibility(View.GONE);
			}

			//设置电话
			TextView tvCall = (TextView) vNext.findViewById(R.id.tv_call);
			temp = getResources().getString(R.string.call_hotel);
			// A comma in stel_num separates the number from an extension. "12345,678" becomes
			// "12345 转 678" after the call_hotel text, and only the separator is restyled. The
			// click handler still dials the raw stel_num.
			if(mDetail.stel_num.contains(",")) {
				temp += mDetail.stel_num.replace(",", " 转 ");
				SpannableString spanPhone = SystemUtils.changeTextColorAndSize(temp,temp.indexOf(" 转 "),
						temp.indexOf(" 转 ") + " 转 ".length(), getResources().getColor(R.color.text_white), 
						getResources().getDimension(R.dimen.ur_text_size_4_5));
				tvCall.setText(spanPhone);
			} else {
				tvCall.setText(temp + mDetail.stel_num);
			}
			
            //ViewPager的数据
			if (mDetail != null && mDetail.hotel_images_list != null && mDetail.hotel_images_list.size()> 0) {
				// The counter starts at "1/n" and is hidden when there are no images;
				// onPageSelected below keeps it in step with the pager.
				tvHotelPhotoWall.setText("1/" + mDetail.hotel_images_list.size());
			} else {
				tvHotelPhotoWall.setVisibility(View.GONE);
			}

			// The adapter is built even when hotel_images_list is null or empty.
			ViewPagerAdatper adapter = new ViewPagerAdatper(HotelDetailActivity.this, mDetail.hotel_images_list);
			vpPhotoWall.setAdapter(adapter);
			vpPhotoWall.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// position is zero-based, so the third page shows "3/n".
					if (mDetail != null && mDetail.hotel_images_list != null &&  mDetail.hotel_images_list.size()> 0) 
						tvHotelPhotoWall.setText((position + 1) + "/" + mDetail.hotel_images_list.size());
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});

			// A tap on the pager asks the controller for its scale-in animation; controller is
			// created in initView, so it is set by the time data arrives.
			vpPhotoWall.setOnClickCustomListener(new CustomViewPager.OnClickCustomListener() {

				@Override
				public void onClick() {
					//缩放动画
					if (controller != null)
						controller.scaleInAnimation();
				}
			});
		}
	}

	/**
	 * Reads the intent extras, prepares the two follow icons, binds views and listeners, and
	 * creates the controller; it runs once from onCreate, before any data exists.
	 */
	private void initView() {
		
		//获取酒店ID和名称
		sid = getIntent().getStringExtra(KEY_SID);
		sname = TextUtils.isEmpty(getIntent().getStringExtra(KEY_SNAME)) ? sname : getIntent().getStringExtra(KEY_SNAME);
		setTitle(sname);
		
		//已提醒状态图标
		mFollowMe = getResources().getDrawable(R.drawable.icon_collected);
		// setCompoundDrawables draws a drawable only with bounds already set, so both icons get
		// their minimum size here, once, before initData and changeNoticeView use them.
		mFollowMe.setBounds(0, 0, mFollowMe.getMinimumWidth(), mFollowMe.getMinimumHeight());

		//未提醒状态图标
		mFollowedMe = getResources().getDrawable(R.drawable.icon_collect);
		mFollowedMe.setBounds(0, 0, mFollowedMe.getMinimumWidth(), mFollowedMe.getMinimumHeight());

		tvHotelLevel = (TextView) findViewById(R.id.tv_hotel_level);
		tvHotelPhotoWall = (TextView) findViewById(R.id.tv_hotel_photo_wall);
		tvTablePrice = (TextView) findViewById(R.id.tv_table_price);
		tvMaxTableNum = (TextView) findViewById(R.id.tv_max_table_num);
		tvBanquetHallTag = (TextView) findViewById(R.id.tv_banquet_hall_tag);
		tvFollowMe = (TextView) findViewById(R.id.tv_follow);
		layoutBanquetHall = (LinearLayout) findViewById(R.id.layout_banquet_hall);
		vAddress = findViewById(R.id.v_address);
		vNext = findViewById(R.id.v_next);

		tvFollowMe.setOnClickListener(this);
		vAddress.setOnClickListener(this);
		vNext.setOnClickListener(this);
		tvHotelPhotoWall.setOnClickListener(this);

		findViewById(R.id.iv_cash_back).setOnClickListener(this);

		vpPhotoWall = (CustomViewPager) findViewById(R.id.vp_photo_wall);
		layoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);
		// The controller is given the ids of the scroll view and two containers, and init receives
		// the bottom bar and its height in pixels.
		controller = new XlkController(this, R.id.view_scrollview, R.id.layout_pic_container, R.id.layout_container);
		controller.init((int) getResources().getDimension(R.dimen.bottom_layout_height), layoutBottom);
	}

	/**
	 *获取酒店信息
	 */
	private void getData() {
		// Every path of the thread posts exactly one message, and mHandler calls removeProgress
		// for every message, so the progress view is always dismissed.
		showProgress();
		new Thread() {
			public void run() {
				try {
					HashMap<String, String> reqMap = new HashMap<String, String>();
					// sid and uid are sent only when non-empty, while the stored longitude and
					// latitude are always sent.
					if(!TextUtils.isEmpty(sid))
						reqMap.put("sid", sid);
					if (!TextUtils.isEmpty(PreferencesData.getUid(HotelDetailActivity.this))) 
						reqMap.put("uid", PreferencesData.getUid(HotelDetailActivity.this));

					reqMap.put("longitude", BizData.getBdLocalItem(HotelDetailActivity.this).Longitude);
					reqMap.put("latitude", BizData.getBdLocalItem(HotelDetailActivity.this).Latitude);

					String reqStr = mGson.toJson(reqMap);
					MyLog.i(TAG, "_ReqStr>>" + reqStr);

					String resStr;
					if (NetTools.isNet(HotelDetailActivity.this)) {
						resStr = mHttpWork.getHotelDetail(reqStr);
						MyLog.i(TAG, "_ResStr>>" + resStr);
						// A response type of "2" means success, and only then is the "detail"
						// object parsed into mDetail before the success message is posted.
						if (SystemUtils.ParseJson(resStr, "type").equals("2")) {
							String detailStr = SystemUtils.ParseJson(resStr, "detail");
							mDetail = mGson.fromJson(detailStr, new TypeToken<HotelDetail>() {}.getType());
							mHandler.sendEmptyMessage(LOAD_DATA_SUCCESS);
						} else {
							String typeMsg = SystemUtils.ParseJson(resStr, "type_msg");
							// The server's type_msg travels as msg.obj; mHandler falls back to the
							// have_no_data string when it is empty.
							Message msg = new Message();
							msg.what = LOAD_DATA_FAILED;
							msg.obj = typeMsg;
							mHandler.sendMessage(msg);
						}
					} else {
						// NO_NET is the no-network code handled in mHandler; it is also sent when any
						// exception occurs while loading.
						mHandler.sendEmptyMessage(Value.NO_NET);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(Value.NO_NET);
				}
			};
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_follow: // 提醒我
			// For a logged-in user the view and mDetail.attention are flipped first, because
			// updateState sends the already-flipped attention as the new status.
			if (!TextUtils.isEmpty(PreferencesData.getUid(HotelDetailActivity.this))) {
				changeNoticeView();
				updateState();
			} else {
				Intent intent = new Intent(HotelDetailActivity.this, RegisterActivity.class);
				intent.putExtra(RegisterActivity.KEY_FROM, RegisterActivity.NOTICE_ME);
				intent.putExtra(KEY_SID, mDetail.sid);
				intent.putExtra(KEY_SNAME, mDetail.sname);
				
				// Without a login RegisterActivity receives the state the user asked for, not the
				// current one; mDetail.attention and the view only change later in onActivityResult,
				// so a cancelled registration leaves both as they were.
				String state = mDetail.attention;
				if (mDetail.attention.equals("1"))
					state = "0";
				else if (mDetail.attention.equals("0"))
					state = "1";

				intent.putExtra(RegisterActivity.KEY_NOTICE_STATE, state);
				startActivityForResult(intent, Constants.REGISTER_ACTIVITY_REQ_CODE);
			}
			break;
		case R.id.iv_cash_back: // 返现
			Tongji.sh_01_05_01_01(this);
			Intent intent = new Intent();
			// A logged-in user goes straight to CashStatusList; anyone else goes to
			// RegisterActivity, tagged with CASH_BACK_LIST as the origin.
			if (!TextUtils.isEmpty(PreferencesData.getUid(HotelDetailActivity.this))) 
				intent.setClass(HotelDetailActivity.this, CashStatusList.class);
			else {
				intent.setClass(HotelDetailActivity.this, RegisterActivity.class);
				intent.putExtra(RegisterActivity.KEY_FROM, RegisterActivity.CASH_BACK_LIST);
			}
			startActivity(intent);
			break;
		case R.id.v_address: // 地址
			// Both coordinates must be above zero to open the map; anything else, or no data yet,
			// shows the location-failed toast.
			if(mDetail != null && mDetail.longitude > 0 && mDetail.latitude > 0) {
				Intent mapIntent = new Intent(this, MapActivity.class);
				mapIntent.putExtra(MapActivity.KEY_LONGITUDE, mDetail.longitude);
				mapIntent.putExtra(MapActivity.KEY_LATITUDE, mDetail.latitude);
				mapIntent.putExtra(KEY_SNAME, sname);
				startActivity(mapIntent);
			} else {
				Toast.makeText(this, getResources().getString(R.string.location_failed), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.v_next: // 电话
			Tongji.sh_01_06_01_01(this);
			HotelUtils.callPhone(this, mDetail.stel_num);
			break;
		case R.id.tv_hotel_photo_wall: // 照片墙
			if (mDetail != null && mDetail.hotel_images_list != null && mDetail.hotel_images_list.size()> 0) {
				Intent i = new Intent(this, HotelPhotoWallActivity.class);
				i.putExtra("KEY_PHOTO_WALL_LIST", mDetail.hotel_images_list);
				i.putExtra(KEY_SNAME, sname);
				startActivity(i);
			} else {
				Toast.makeText(this, getResources().getString(R.string.have_no_hotel_pic), Toast.LENGTH_SHORT).show();
			}
			
			break;
		// Routes to the photo-wall branch above by simulating a tap on the counter view.
		case R.id.iv_hotel_pic:
			tvHotelPhotoWall.performClick();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the "registered" result for the register request flips the follow view and
		// mDetail.attention; a cancelled registration leaves both as they were.
		if (requestCode == Constants.REGISTER_ACTIVITY_REQ_CODE && resultCode == Constants.REGISTER_ACTIVITY_RES_CODE) {
			changeNoticeView();
		}
	}

	/**
	 * Reads the current state from the top drawable (index 1) by instance equality and switches to
	 * the other state, updating attention with it. If the top drawable is null or neither icon,
	 * nothing changes.
	 */
	private void changeNoticeView() {
		if (tvFollowMe.getCompoundDrawables()[1] != null && mFollowedMe.equals(tvFollowMe.getCompoundDrawables()[1])) {
			tvFollowMe.setCompoundDrawables(null, mFollowMe, null, null);
			tvFollowMe.setText(R.string.notify_me_cancel);
			mDetail.attention = "1";
			Tongji.sh_01_04_01_01(HotelDetailActivity.this);
		} else if (tvFollowMe.getCompoundDrawables()[1] != null && mFollowMe.equals(tvFollowMe.getCompoundDrawables()[1])) {
			tvFollowMe.setCompoundDrawables(null, mFollowedMe, null, null);
			tvFollowMe.setText(R.string.notify_me);
			mDetail.attention = "0";
			Tongji.sh_01_04_02_01(HotelDetailActivity.this);
		}
	}

	/**更新提醒状态  只有登录后才可以更新状态*/
	private void updateState() {
		new Thread() {
			public void run() {
				try {
					HashMap<String, String> reqMap = new HashMap<String, String>();
					if (!TextUtils.isEmpty(PreferencesData.getUid(HotelDetailActivity.this)))
						reqMap.put("uid", PreferencesData.getUid(HotelDetailActivity.this));
					if (!TextUtils.isEmpty(mDetail.sid))
						reqMap.put("sid", mDetail.sid);

					reqMap.put("status", mDetail.attention);

					String reqJson = mGson.toJson(reqMap);
					MyLog.i(TAG, "_ReqStr>>" + reqJson);

					String resultJson = mHttpWork.Favorit(reqJson);
					MyLog.i(TAG, "_ResultStr>>" + resultJson);
					
					String type = SystemUtils.ParseJson(resultJson, "type");

					// Only a response type of "2" counts as success; a missing or other type takes
					// the failure path that reverts the icon.
					if (!TextUtils.isEmpty(type) && type.equals("2")) {
						mHandler.sendEmptyMessage(UPDATE_STATE_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(UPDATE_STATE_FAILURE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failed request reverts the follow icon; the loaded page stays.
					mHandler.sendEmptyMessage(UPDATE_STATE_FAILURE);
				}
			};
		}.start();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread creating the activity, so
	 * handleMessage runs on the main thread and may touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			removeProgress();
			switch (msg.what) {
			case Value.NO_NET: // 无网络
				showNoNetView();
				break;
			case LOAD_DATA_SUCCESS: // 数据请求成功
				initData();
				break;
			case LOAD_DATA_FAILED: // 数据请求失败
				String tipMsg = getResources().getString(R.string.have_no_data);
				if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) 
					tipMsg = msg.obj.toString();
				showEmptyView(tipMsg);
				break;
			case UPDATE_STATE_SUCCESS: // 更新提醒状态成功
				// The toast follows the new state, and then ACTION_FAVORITE_HOTEL is broadcast
				// with type 1 for other screens to react to.
				if(mDetail.attention.equals(NOTICE_STATE_NO)) {
					Toast.makeText(HotelDetailActivity.this, getResources().getString(R.string.notify_unsubscribe_success), Toast.LENGTH_LONG).show();
				} else if(mDetail.attention.equals(NOTICE_STATE_YES)) {
					Toast.makeText(HotelDetailActivity.this, getResources().getString(R.string.notify_subscribe_success), Toast.LENGTH_LONG).show();
				}
				Intent intent = new Intent(Value.ACTION_FAVORITE_HOTEL);
				intent.putExtra("type", 1);
				sendBroadcast(intent);
				break;
			case UPDATE_STATE_FAILURE: // 更新提醒状态失败
				Toast.makeText(HotelDetailActivity.this, getResources().getString(R.string.oper_fail), Toast.LENGTH_SHORT).show();
				// Flipping again restores the icon, text and attention that were shown before the
				// tap.
				changeNoticeView();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		// layoutBottom is bound in initView during onCreate; each return to the screen makes the
		// bottom bar visible again.
		if(layoutBottom != null) {
			layoutBottom.setVisibility(View.VISIBLE);
			layoutBottom.invalidate();
		}
	}
}
