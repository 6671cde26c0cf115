/*
 * Shows a paged list of hotels from a server, either nearby or filtered, or as keyword search
 * results, depending on the "type" extra of the launching intent. onCreate starts a location
 * request, and its callback makes the first getData call. getData fills sendMap, runs the HTTP
 * call on a new thread and posts SUCCESS, NO_NET or ERROR to the handler, which updates the list,
 * the empty views and the filter bar on the UI thread. Refresh, load-more and setScheduleFilter
 * change last_page or sendMap before calling getData again. tempHotelList, haveData, haveMoreData
 * and hotelCount are written by the worker thread and read by the handler.
 */
package main;

import Interface.ILocationFinish;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import bean.BdLocalItem;
import bean.HotelItemNew;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import commons.BizData;
import commons.Constants;
import commons.MyLog;
import commons.PreferencesData;
import commons.SystemUtils;
import commons.Tongji;
import commons.Value;

import control.MyProgress;

import java.util.ArrayList;
import java.util.HashMap;

import network.CheckUpdate;
import network.HttpWork;

import userInfo.CashStatusList;

import utils.MyLocation;
import utils.StartAppTongji;

import view.XListView;

import xlk.hotel.helper.beijing.R;

/**
 * The list's pull-down and pull-up gestures call back into onRefresh and onLoadMore through the
 * XListView listener.
 */
public class MainActivity extends BaseActivity implements XListView.IXListViewListener {

	// ------------UI-------------------
	public XListView mListView;
	private HotelItemNewAdapter mAdapter;
	public MyProgress myProgress;
	public MainPageHelper mainHelper;
	public CheckUpdate checkUpdate;

	// ------------LOCATION--------------
	private MyLocation myLocation;
	private BdLocalItem current_localItem;

	// ---------------CACHE------------------
	private HttpWork httpwork;
	/**
	 * Counts back presses since the last onResume; the main list exits on the second one.
	 */
	private int pressBack = 0;
	private Gson gson = new Gson();
	public int last_page = 1;
	/**
	 * Page size, sent as "count" and compared with each page's length to detect the last page.
	 */
	private final int count = 50;
	/**
	 * Set true when a request starts and false only when SUCCESS is handled.
	 */
	public boolean isGetData = false;
	private boolean haveData = true;
	private boolean haveMoreData = true;
	/**
	 * Stays true until the first SUCCESS or empty result is handled; it selects first-load
	 * behaviour such as the "miles" radius and hiding the filter bar for searches.
	 */
	public boolean isCreate = true;
	/**
	 * Set true by setScheduleFilter and false by refresh and load-more; it decides whether getData
	 * shows the filtering dialog.
	 */
	public boolean isShowProgress = false;
	/**
	 * Kept across requests, so filter keys and "miles" stay in place for later pages until a
	 * search clears the map.
	 */
	public HashMap<String, Object> sendMap = new HashMap<String, Object>();
	public String keyword;
	private ArrayList<HotelItemNew> tempHotelList = new ArrayList<HotelItemNew>();
	/**
	 * Stays -1 when the intent has no "type" extra; only Value.SEARCH changes how requests are
	 * built.
	 */
	public int type = -1;
	public String hotelCount = "0";

	// --------------HANDLER------------
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The worker thread is not cancelled, so a reply can arrive after the screen closes;
			// UI updates are skipped then.
			if (isFinishing()) {
				return;
			}
			// Every message ends the wait, so the dialog is dismissed before any branch runs.
			if (myProgress.isShowing()) {
				myProgress.dismiss();
			}

			switch (msg.what) {
			case Value.SUCCESS:
				if (isCreate) {
					mainHelper.setFilterViewVisible(View.VISIBLE);
				}
				mainHelper.setTotalShop(hotelCount);
				isGetData = false;
				if (!haveData) {
					// An empty page after a full one ends the paging: the rows shown stay.
					if (mListView.isLoadMore()) {
						// Undoes the increment from onLoadMore so last_page again names the last
						// page that had rows, e.g. an empty page 3 sets it back to 2.
						last_page -= 1;
						mListView.stopLoadMore();
						mListView.setPullLoadEnable(false);
						Toast.makeText(MainActivity.this, R.string.last_page, Toast.LENGTH_SHORT).show();
						return;
					}
					String empty_text = getString(R.string.get_data_empty);
					// A failed search shows its own message, with the keyword put in place of "X".
					if (type == Value.SEARCH) {
						empty_text = getString(R.string.search_empty);
						empty_text = empty_text.replace("X", keyword);
						if (isCreate) {
							mainHelper.setFilterViewVisible(View.GONE);
						} else {
							mainHelper.setFilterViewVisible(View.VISIBLE);
						}
					}
					showEmptyView(empty_text);
					isCreate = false;
					return;
				}

				mainHelper.setFilterViewVisible(View.VISIBLE);
				mListView.setPullLoadEnable(haveMoreData);
				// A first-load search with exactly one hit hides the filter bar and turns off both
				// pull gestures.
				if (type == Value.SEARCH && isCreate && tempHotelList.size() == 1) {
					mainHelper.setFilterViewVisible(View.GONE);
					mListView.setPullRefreshEnable(false);
					mListView.setPullLoadEnable(false);
				}
				removeProgress();
				mAdapter.setList(tempHotelList);
				// The first successful load attaches the adapter; later ones only stop whichever
				// gesture indicator is running.
				if (mListView.getAdapter() == null) {
					mListView.setAdapter(mAdapter);
				} else if (mListView.isRefreshing()) {
					mListView.stopRefresh();
				} else if (mListView.isLoadMore()) {
					mListView.stopLoadMore();
				}
				isCreate = false;

				break;
			case Value.NO_NET:
				// Retry reruns getData with the same sendMap and last_page.
				showNoNetView(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showProgress();
						getData();
					}
				}, getString(R.string.refresh));
				break;
			case Value.ERROR:
				setEmptyText("SERVER IS ERROR");
				showNoNetView(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showProgress();
						getData();
					}
				}, getString(R.string.refresh));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		new StartAppTongji(this);
		super.onCreate(savedInstanceState);
		// When isNet is false the activity finishes before any view, helper or location object is
		// built.
		if (isNet == false) {
			finish();
		} else {
			type = getIntent().getIntExtra("type", -1);
			keyword = getIntent().getStringExtra("keyword");
			setView(R.layout.common_refresh_listview);
			mListView = (XListView) findViewById(R.id.refresh_list);
			mListView.setHeaderDividersEnabled(false);
			mListView.setPullLoadEnable(true);
			mListView.setXListViewListener(this);
			mListView.setDividerHeight(0);

			mainHelper = new MainPageHelper(this);
			mainHelper.addSearchTitle();
			// The filter bar stays hidden until the first successful reply.
			mainHelper.setFilterViewVisible(View.GONE);

			mAdapter = new HotelItemNewAdapter(this);
			myProgress = new MyProgress(this);
			checkUpdate = new CheckUpdate(this);
			checkUpdate.initUpdate();

			httpwork = HttpWork.getInstance(this);// 网络请求

			showProgress();
			// Location is stopped after the first fix, so one fix drives the first request;
			// outside Beijing the helper's text list is reset and a notice is shown.
			myLocation = new MyLocation(this, new ILocationFinish() {
				@Override
				public void onReceiveLocation(BDLocation location, BdLocalItem localItem) {
					if (!Value.isBeijing) {
						mainHelper.initTextList();
						Toast.makeText(MainActivity.this, R.string.jump_to_beijing, Toast.LENGTH_SHORT).show();
					}
					current_localItem = localItem;
					getData();
					myLocation.stopLocation();
				}
			});
			myLocation.startLocation();

			if (type == Value.SEARCH) {
				mainHelper.setSearchTitle(keyword);
				mainHelper.setFilterViewVisible(View.GONE);
			}
		}
	}

	/**
	 * 获取数据公共
	 */
	public void getData() {
		if (isShowProgress) {
			myProgress.showProgress();
			myProgress.setText("正在为您筛选数据…");
		}
		isGetData = true;
		sendMap.put("city_code", Value.CITY_CODE_BJ);
		// Paging values go out as strings.
		sendMap.put("last_page", String.valueOf(last_page));
		sendMap.put("count", String.valueOf(count));

		final BdLocalItem last_localitem = BizData.getBdLocalItem(MainActivity.this);
		// current_localItem is set only in the location callback; a refresh or filter before the
		// first fix uses the stored last location.
		if (current_localItem != null && !TextUtils.isEmpty(current_localItem.Latitude) && !TextUtils.isEmpty(current_localItem.Longitude)) {
			sendMap.put("longitude", current_localItem.Longitude);
			sendMap.put("latitude", current_localItem.Latitude);

		} else if (last_localitem != null) {
			sendMap.put("longitude", last_localitem.Longitude);
			sendMap.put("latitude", last_localitem.Latitude);
		}

		if (type == Value.SEARCH) {
			// For a search (type SEARCH) the map is cleared, so paging, location and filter keys are
			// dropped and only the keyword is sent; the filter keys set by setScheduleFilter do
			// not reach a search request.
			sendMap.clear();
			sendMap.put("keyword", keyword);
		} else if (isCreate && Value.isBeijing) {
			// The 5000 radius is added only on the first non-search load in Beijing, but it stays
			// in sendMap for later requests.
			sendMap.put("miles", "5000");
		}

		// The request runs off the UI thread; results reach the UI only through handler messages
		// SUCCESS (data), NO_NET (null response) and ERROR (status other than "2").
		new Thread() {
			public void run() {
				String sendJson = gson.toJson(sendMap);
				MyLog.v("tag_5", sendJson);
				// The helper's city list is fetched on the worker thread before each hotel
				// request.
				mainHelper.getCityList();
				String json = "";
				if (type == Value.SEARCH) {
					json = httpwork.searchBusinessList(sendJson);
				} else {
					json = httpwork.getHotelList(sendJson);
				}

				if (json == null) {
					handler.sendEmptyMessage(Value.NO_NET);
				} else {
					String status = SystemUtils.ParseJson(json, "type");
					// Only a "type" of "2" is handled as data; any other status posts ERROR.
					if (status.equals("2")) {
						hotelCount = SystemUtils.ParseJson(json, "hotelCount");
						String listStr = SystemUtils.ParseJson(json, "list");
						ArrayList<HotelItemNew> tempList = gson.fromJson(listStr, new TypeToken<ArrayList<HotelItemNew>>() {
						}.getType());
						// An empty page sets haveData false and ends the paging; a page shorter
						// than count (50) marks the end too, e.g. 37 rows stop further loading.
						if (tempList.size() <= 0) {
							haveData = false;
							haveMoreData = false;
						} else {
							haveData = true;
							if (tempList.size() < count) {
								haveMoreData = false;
							} else {
								haveMoreData = true;
							}
						}

						// Each reply replaces the rows: the list shows one page at a time. The new
						// list is handed over whole, so the UI thread never reads one being filled.
						tempHotelList = tempList;

						handler.sendEmptyMessage(Value.SUCCESS);
					} else {
						handler.sendEmptyMessage(Value.ERROR);
					}
				}

			}
		}.start();
	}

	@Override
	public void onBackPressed() {
		// Only the main list (type -1) needs two presses. Because onResume resets the count,
		// pressing once, leaving and returning starts over.
		if (type == -1) {
			pressBack++;
			if (pressBack == 2) {
				super.onBackPressed();
			} else {
				Toast.makeText(this, R.string.press_back_twice, Toast.LENGTH_SHORT).show();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		pressBack = 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// myLocation is null when onCreate finished early.
		if (myLocation != null) {
			myLocation.stopLocation();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code START_SEARCH from any child screen closes this one as well.
		if (resultCode == Value.START_SEARCH) {
			finish();
		} else if (requestCode == 1 && resultCode == Constants.REGISTER_ACTIVITY_RES_CODE) {
			if (!TextUtils.isEmpty(PreferencesData.getUid(this))) {
				Intent intent = new Intent();
				intent.setClass(this, CashStatusList.class);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onRefresh() {
		Tongji.sr_01_06_02_02(this);// 下拉刷新
		isShowProgress = false;
		// 当前页数自减1，代表刷新上一页。
		if (last_page > 1) {
			last_page -= 1;
		}

		// The header names the page being reloaded by putting last_page in place of "X".
		String load_next_page_data = getString(R.string.load_next_page_data);
		load_next_page_data = load_next_page_data.replace("X", String.valueOf(last_page));
		mListView.setHeaderText(load_next_page_data);
		getData();
	}

	@Override
	public void onLoadMore() {
		Tongji.sr_01_06_01_02(this);// 上拉加载更多
		isShowProgress = false;
		// 网络请求数据
		if (!haveMoreData) {
			mListView.stopLoadMore();
			Toast.makeText(this, R.string.last_page, Toast.LENGTH_SHORT).show();
		} else {
			// The page is advanced before the request; the handler rolls it back if the page comes
			// back empty.
			last_page += 1;
			String load_next_page_data = getString(R.string.load_next_page_data);
			load_next_page_data = load_next_page_data.replace("X", String.valueOf(last_page));
			mListView.setFooterText(load_next_page_data);
			getData();
		}
	}

	public HotelItemNewAdapter getAdapter() {
		return mAdapter;
	}

	public void setScheduleFilter(String selected_month, String[] date_array) {
		// 设置档期筛选-显示标签
		TextView tv_schedule = (TextView) mainHelper.search_title_view.findViewById(R.id.select);
		// A month string alone is shown as its first four characters plus 年 and the rest plus 月. A
		// date array takes priority: its first entry has the first hyphen turned into 年, the
		// remaining hyphens into 月 and 日 appended, and each later entry adds its last two
		// characters plus 日 after a slash.
		if (selected_month != null && date_array == null) {
			String year = selected_month.substring(0, 4);
			String month = selected_month.substring(4, selected_month.length());
			tv_schedule.setText(year + "年" + month + "月");
		} else if (date_array != null) {
			String text = "";
			for (int i = 0; i < date_array.length; i++) {
				if (i == 0) {
					text = date_array[i].replaceFirst("-", "年").replace("-", "月") + "日";
				} else {
					text = text + "/" + date_array[i].substring(date_array[i].length() - 2, date_array[i].length()) + "日";
				}
			}
			tv_schedule.setText(text);
		} else if (selected_month == null && date_array == null) {
			tv_schedule.setText("选择档期");
		}

		// Both keys are set even when null, so clearing the filter replaces the earlier values.
		sendMap.put("month", selected_month);
		sendMap.put("date_array", date_array);
		// A filter change shows the progress dialog, unlike gesture-driven loads.
		isShowProgress = true;
		getData();
	}
}
