/*
 * Builds the search title bar that MainActivity shows above its list, and drives the bar's four
 * filter tabs. addSearchTitle inflates the layout and wires the back, calendar, my-page, ad and
 * search buttons. It fills the tab labels and puts the bar in place of the first child of
 * base_root. Each tab inflates its option list into a FilterAdapter on the first click and shows
 * it in a PopupWindow. Later clicks reuse the cached view and hand the adapter the new window.
 * When no city list is cached, the city tab fetches one on a worker thread and reopens itself
 * through the handler. setTitleTabText relabels a tab and reloads the activity's data from page 1.
 */
package main;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.FilterDetailItem;

import commons.BizData;
import commons.Constants;
import commons.PreferencesData;
import commons.SystemUtils;
import commons.Tongji;
import commons.Value;

import control.ShowPopList;

import java.util.ArrayList;

import network.HttpWork;

import scheduledetails.RegisterActivity;

import userInfo.CashStatusList;
import userInfo.MyPage;

import utils.CityUtils;

import xlk.hotel.helper.beijing.R;

public class MainPageHelper
{
	/**
	 * Owning activity; every view lookup, string resource and list-state field (type, isGetData,
	 * last_page, hotelCount) is read from or written to it.
	 */
	private MainActivity mainActivity;
	public View search_title_view;
	/**
	 * Tab ids in display order. Index i here matches entry i of title_text_list and the index used
	 * by setTitleTabText, so the array needs at least four entries.
	 */
	private final int[] title_text_id = {R.id.text_0, R.id.text_1, R.id.text_2,
			R.id.text_3};
	public TextView[] title_text_array = new TextView[title_text_id.length];
	/**
	 * Cached after the first city-tab click. null means the next click rebuilds it, which the
	 * handler relies on after a city-list fetch.
	 */
	private View city_view;// 城市筛选View
	private CalendarSelect calendarSelect;// 日历选择
	private ListView listView_1, listView_2, listView_3;// 筛选
	private final int RE_GET_CITY_LIST = 1;// 重新获取城市列表
	/**
	 * The no-arg Handler binds to the looper of the thread that builds this helper, so
	 * handleMessage runs there and not on the fetching worker thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == RE_GET_CITY_LIST) {
				// Runs whether the fetch succeeded or failed. city_view is cleared either way, so
				// a failed fetch is retried on the next tab click.
				mainActivity.myProgress.dismiss();
				city_view = null;
				String cityListJson = BizData.getCityListJson(mainActivity);
				// Only when stored city JSON now exists does it re-click the city tab, which
				// rebuilds city_view from the fresh list and opens the popup.
				if (!TextUtils.isEmpty(cityListJson)) {
					View title_linear_0 = search_title_view
							.findViewById(R.id.title_linear_0);
					title_linear_0.performClick();
				}
			}
		};
	};

	public MainPageHelper(MainActivity activity) {
		mainActivity = activity;
	}

	/**
	 * 添加title
	 */
	public View addSearchTitle() {
		search_title_view = View.inflate(mainActivity,
				R.layout.search_title_layout, null);
		final View ad_img = search_title_view.findViewById(R.id.ad_img);
		// Type SEARCH gives the title a back button that closes the activity.
		if (mainActivity.type == Value.SEARCH) {
			ImageView return_image = (ImageView) search_title_view
					.findViewById(R.id.return_image);
			return_image.setImageResource(R.drawable.return_image);
			return_image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mainActivity.finish();
				}
			});
		}
		// 选择
		View select = search_title_view.findViewById(R.id.select);
		select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Tongji.sr_01_08_01_01(mainActivity);
				// Created lazily on the first click and reused afterwards, so the calendar keeps
				// its state between openings.
				if (calendarSelect == null) {
					calendarSelect = new CalendarSelect(mainActivity);
				}
				calendarSelect.showCalendarView();
			}
		});
		// 我的
		View my_menu = search_title_view.findViewById(R.id.my_menu);
		my_menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Tongji.sr_01_07_01_01(mainActivity);
				Intent intent = new Intent();
				intent.setClass(mainActivity, MyPage.class);
				mainActivity.startActivity(intent);
			}
		});
		// 关闭广告
		View close_ad = search_title_view.findViewById(R.id.close_ad);
		close_ad.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ad_img.setVisibility(View.GONE);
			}
		});
		// 广告
		ad_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Tongji.sr_01_09_01_01(mainActivity);
				Intent intent = new Intent();
				String uid = PreferencesData.getUid(mainActivity);
				// A non-empty stored uid counts as a logged-in user and goes straight to the
				// cash-back status list. Otherwise the user is sent to registration first.
				if (!TextUtils.isEmpty(uid)) {
					intent.setClass(mainActivity, CashStatusList.class);
					mainActivity.startActivity(intent);
				} else {
					intent.setClass(mainActivity, RegisterActivity.class);
					intent.putExtra(RegisterActivity.KEY_FROM, RegisterActivity.APPLY_CASH_BACK);
					// Request code 1 marks the return from registration started from the ad;
					// KEY_FROM tells the register screen where it was opened from.
					mainActivity.startActivityForResult(intent, 1);
				}
			}
		});
		// 给标题tab设置文字
		initTextList();
		// 设置监听器
		setTitleListener();
		search_title_view.setId(R.id.main_title);
		RelativeLayout base_root = (RelativeLayout) mainActivity
				.findViewById(R.id.base_root);
		// Precondition: base_root already has a child at index 0. It is removed and the title is
		// inserted at the same index, so the title takes its place in the RelativeLayout.
		base_root.removeViewAt(0);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		base_root.addView(search_title_view, 0, params);
		return search_title_view;
	}

	/**
	 * 显示或隐藏筛选View
	 */
	public void setFilterViewVisible(int isVisible) {
		// Requires addSearchTitle to have run, since every view is looked up in search_title_view.
		// isVisible is a View visibility constant such as View.VISIBLE or View.GONE.
		View filter_view = search_title_view.findViewById(R.id.filter_view);
		View line = search_title_view.findViewById(R.id.line);
		View ad_img = search_title_view.findViewById(R.id.ad_img);
		View total_shop_view = search_title_view
				.findViewById(R.id.total_shop_view);
		filter_view.setVisibility(isVisible);
		line.setVisibility(isVisible);
		total_shop_view.setVisibility(isVisible);
		if (mainActivity.type == Value.SEARCH) {
			ad_img.setVisibility(View.GONE);
		} else {
			ad_img.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置搜索词
	 */
	public void setSearchTitle(String keyword) {
		TextView key_word = (TextView) search_title_view
				.findViewById(R.id.keyword);
		// A null keyword leaves whatever text the field already shows.
		if (keyword != null) {
			key_word.setText(keyword);
		}
	}

	/**
	 * 设置共多少家
	 */
	public void setTotalShop(String totalShop) {
		TextView total_shop = (TextView) search_title_view
				.findViewById(R.id.total_shop);
		// String.replace swaps every "X" in the template for totalShop. For example, "12" fills
		// each X with 12, and a null totalShop throws NullPointerException.
		String total_shop_text = mainActivity.getString(R.string.total_shop)
				.replace("X", totalShop);
		total_shop.setText(total_shop_text);
	}

	/**
	 * 给标题tab设置文字
	 */
	public void initTextList() {
		String[] title_text_list = mainActivity.getResources().getStringArray(
				R.array.title_text_list);
		// Outside Beijing mode, the first tab's label is overridden with the all-area string in
		// place of the array's first entry.
		if (!Value.isBeijing) {
			title_text_list[0] = mainActivity.getString(R.string.all_area);
		}
		for (int i = 0; i < title_text_id.length; i++) {
			title_text_array[i] = (TextView) search_title_view
					.findViewById(title_text_id[i]);
			title_text_array[i].setText(title_text_list[i]);
			// The cap keeps a long label from pushing its arrow icon out of the tab's quarter of
			// the screen width.
			title_text_array[i].setMaxWidth(getTitleTextMaxWidth(i));
		}
	}

	/**
	 * 设置tab标题的最大可以宽度
	 */
	private int getTitleTextMaxWidth(int index) {
		int max_width;
		Resources resources = mainActivity.getResources();
		// page间距
		int view_space = resources
				.getDimensionPixelSize(R.dimen.view_page_space);
		// 箭头图片宽度
		int arrow_width = resources.getDrawable(R.drawable.down_arrow_icon)
				.getIntrinsicWidth();
		// 箭头到文字间距
		int space_3 = resources.getDimensionPixelSize(R.dimen.space_3);
		// 文字左边距
		int space_5 = resources.getDimensionPixelSize(R.dimen.space_5);
		// Each tab gets a quarter of the screen, minus the arrow width and its two text spacings.
		// Example: screenWidth 1080, arrow 24, space_3 6 and space_5 10 give 270-24-6-10 = 230 px.
		// Tab 0 also loses view_space.
		if (index == 0) {// 第一个tab标题要补上pageview的间距
			max_width = Constants.screenWidth / 4 - view_space - arrow_width
					- space_3 - space_5;
		} else {
			max_width = Constants.screenWidth / 4 - arrow_width - space_3
					- space_5;
		}
		return max_width;
	}

	/**
	 * 获取城市列表
	 */
	public void getCityList() {
		// Refetches only when the stored expiry time lies before now, and the fetch runs
		// synchronously. In this class it is called from the worker thread started by the city
		// tab.
		long current_time = System.currentTimeMillis();
		long my_date = PreferencesData.getCityListTime(mainActivity);
		if (my_date < current_time) {
			initCityList(current_time);
		}
	}

	/**
	 * 获取城市列表
	 */
	private void initCityList(long current_time) {
		String result = HttpWork.getInstance(mainActivity).getCityList();
		// Success needs a non-empty response whose "type" field equals "2". Anything else stores
		// nothing, so the expiry stays past and the next call fetches again.
		if (!TextUtils.isEmpty(result)
				&& SystemUtils.ParseJson(result, "type").equals("2")) {
			String city_list_json = SystemUtils.ParseJson(result, "city_list");
			BizData.setCityListJson(mainActivity, city_list_json);
			// 15 * 24 * 60 * 60 * 1000 = 1,296,000,000 ms, so the cached list counts as fresh for
			// 15 days after this fetch.
			PreferencesData.setCityListTime(mainActivity, 15 * 24
					* 60 * 60 * 1000L + current_time);
		}
	}

	/**
	 * 设置标题tab文字
	 */
	public void setTitleTabText(int index, String titleTabText) {
		// index is 0..3 as in title_text_id. Changing a filter resets paging to page 1 and the
		// hotel count to "0", then reloads with the progress indicator shown.
		title_text_array[index].setText(titleTabText);
		mainActivity.isShowProgress = true;
		mainActivity.last_page = 1;
		mainActivity.hotelCount = "0";
		mainActivity.getData();
	}

	/**
	 * 设置监听器
	 */
	private void setTitleListener() {
		View title_linear_0 = search_title_view
				.findViewById(R.id.title_linear_0);
		View title_linear_1 = search_title_view
				.findViewById(R.id.title_linear_1);
		View title_linear_2 = search_title_view
				.findViewById(R.id.title_linear_2);
		View title_linear_3 = search_title_view
				.findViewById(R.id.title_linear_3);
		final View line = search_title_view.findViewById(R.id.line);
		View search = search_title_view.findViewById(R.id.search);
		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Tongji.sr_01_01_01_01(mainActivity);
				Intent intent = new Intent(mainActivity, SearchPage.class);
				intent.putExtra("type", mainActivity.type);
				intent.putExtra("keyword", mainActivity.keyword);
				// Request code 100 lets the activity's result handler recognise the return from
				// SearchPage, which gets the current type and keyword.
				mainActivity.startActivityForResult(intent, 100);
			}
		});
		title_linear_0.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Tongji.sr_01_03_01_01(mainActivity);
				// Every tab ignores clicks while the activity is loading data, so the filters
				// cannot change in the middle of a request.
				if (mainActivity.isGetData) {
					return;
				}
				if (city_view == null) {
					city_view = View.inflate(mainActivity,
							R.layout.city_list_layout, null);
					final FilterAdapter adapter = new FilterAdapter(mainActivity);
					ArrayList<FilterDetailItem> city_detail = CityUtils.initCityDetailList(mainActivity);
					// The popup is built only when CityUtils.cityList holds entries. Otherwise the
					// else branch fetches the list, and city_view stays inflated but empty until
					// the handler clears it.
					if (CityUtils.cityList != null
							&& CityUtils.cityList.size() > 0) {
						// A synthetic "all area" row with id "0" always goes first. In Beijing
						// mode a "nearby" row with id "1" follows it, so real cities start at
						// position 1 or 2.
						FilterDetailItem item_1 = new FilterDetailItem();
						item_1.title = mainActivity.getString(R.string.all_area);
						item_1.id = "0";
						item_1.isOpen = false;
						item_1.level = Value.TITLE_CITY_NO_LIMIT;
						city_detail.add(0, item_1);
						FilterDetailItem item_2 = null;
						if (Value.isBeijing) {
							item_2 = new FilterDetailItem();
							item_2.title = mainActivity.getString(R.string.nearby);
							item_2.id = "1";
							item_2.isOpen = true;
							item_2.level = Value.TITLE_CITY_NEARBY;
							city_detail.add(1, item_2);
						}
						adapter.setList(city_detail);
						ListView city_detail_list = (ListView) city_view
								.findViewById(R.id.city_detail_list);
						city_detail_list.setAdapter(adapter);
						ListView circle_list = (ListView) city_view
								.findViewById(R.id.circle_list);
						circle_list.setVisibility(View.INVISIBLE);
						final PopupWindow pop_window = ShowPopList.show(
								mainActivity, line, city_view, ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT);
						adapter.setPopWindow(pop_window);
						adapter.which = Value.CITY_DETAIL_LIST;
						// In Beijing mode the nearby row at position 1 starts selected and its
						// distance list opens at once in the right-hand pane.
						if (Value.isBeijing) {
							adapter.select_pos = 1;
							showCirclePop(adapter.select_pos, pop_window, item_2);
						}
						city_view.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								pop_window.dismiss();
							}
						});
					} else {
						mainActivity.myProgress.showProgress();
						mainActivity.myProgress
								.setText(mainActivity.getString(R.string.get_city_list_ing));
						// The network call must not block the UI thread. The worker fetches, then
						// posts RE_GET_CITY_LIST so the follow-up runs on the handler's thread.
						new Thread() {
							public void run() {
								getCityList();
								handler.sendEmptyMessage(RE_GET_CITY_LIST);
							};
						}.start();
					}
				} else {
					ListView city_detail_list = (ListView) city_view
							.findViewById(R.id.city_detail_list);
					// Each reopening creates a new PopupWindow around the cached view. The
					// adapters get that new window, and the list scrolls back to the last selected
					// row.
					PopupWindow pop_window = ShowPopList.show(mainActivity,
							line, city_view, ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					final FilterAdapter adapter = (FilterAdapter) city_detail_list
							.getAdapter();
					adapter.setPopWindow(pop_window);
					city_detail_list.setSelection(adapter.select_pos);
					ListView circle_list = (ListView) city_view
							.findViewById(R.id.circle_list);
					// When the circle pane is hidden, a tap on the background dismisses the popup.
					// When it is shown, background taps are disabled and the circle adapter also
					// gets the new window.
					if (circle_list.getVisibility() != View.VISIBLE) {
						final PopupWindow pop_window2 = pop_window;
						city_view.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								pop_window2.dismiss();
							}
						});
					} else {
						city_view.setClickable(false);
						city_view.setOnClickListener(null);
						FilterAdapter circle_list_adapter = (FilterAdapter) circle_list.getAdapter();
						circle_list_adapter.setPopWindow(pop_window);
					}
				}
			}
		});
		title_linear_1.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Tongji.sr_01_03_02_01(mainActivity);
				if (mainActivity.isGetData) {
					return;
				}
				// Built once from single_table_price. Each row's id is its array index as a string
				// (0, 1, 2, ...) and its level is TITLE_PRICE_1, which is how the adapter tells
				// this list apart.
				if (listView_1 == null) {
					listView_1 = (ListView) View.inflate(mainActivity,
							R.layout.common_list, null);
					listView_1.setDivider(null);
					listView_1.setDividerHeight(0);
					final FilterAdapter adapter = new FilterAdapter(mainActivity);
					ArrayList<FilterDetailItem> filter_list = new ArrayList<FilterDetailItem>();
					String[] array = mainActivity.getResources().getStringArray(
							R.array.single_table_price);
					for (int i = 0; i < array.length; i++) {
						FilterDetailItem item = new FilterDetailItem();
						item.title = array[i];
						item.id = String.valueOf(i);
						item.level = Value.TITLE_PRICE_1;
						filter_list.add(item);
					}
					adapter.setList(filter_list);
					listView_1.setAdapter(adapter);
					PopupWindow pop_window = ShowPopList.show(mainActivity,
							line, listView_1, ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					adapter.setPopWindow(pop_window);
				} else {
					PopupWindow pop_window = ShowPopList.show(mainActivity,
							line, listView_1, ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					FilterAdapter adapter = (FilterAdapter) listView_1
							.getAdapter();
					// Scrolls the reused list back to the row selected last time before the user
					// sees it.
					listView_1.setSelection(adapter.select_pos);
					adapter.setPopWindow(pop_window);
				}
			}
		});
		title_linear_2.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Tongji.sr_01_03_03_01(mainActivity);
				if (mainActivity.isGetData) {
					return;
				}
				// Same lazy build as the price tab, but from table_num with level TITLE_NUM_2.
				if (listView_2 == null) {
					listView_2 = (ListView) View.inflate(mainActivity,
							R.layout.common_list, null);
					listView_2.setDivider(null);
					listView_2.setDividerHeight(0);
					final FilterAdapter adapter = new FilterAdapter(mainActivity);
					ArrayList<FilterDetailItem> filter_list = new ArrayList<FilterDetailItem>();
					String[] array = mainActivity.getResources().getStringArray(
							R.array.table_num);
					for (int i = 0; i < array.length; i++) {
						FilterDetailItem item = new FilterDetailItem();
						item.title = array[i];
						item.id = String.valueOf(i);
						item.level = Value.TITLE_NUM_2;
						filter_list.add(item);
					}
					adapter.setList(filter_list);
					listView_2.setAdapter(adapter);
					PopupWindow pop_window = ShowPopList.show(mainActivity,
							line, listView_2, ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					adapter.setPopWindow(pop_window);
				} else {
					PopupWindow pop_window = ShowPopList.show(mainActivity,
							line, listView_2, ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					FilterAdapter adapter = (FilterAdapter) listView_2
							.getAdapter();
					listView_2.setSelection(adapter.select_pos);
					adapter.setPopWindow(pop_window);
				}
			}
		});
		title_linear_3.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (mainActivity.isGetData) {
					return;
				}
				if (listView_3 == null) {
					listView_3 = (ListView) View.inflate(mainActivity,
							R.layout.common_list, null);
					int line_height = mainActivity.getResources()
							.getDimensionPixelSize(
									R.dimen.title_bottom_line_height);
					// Top padding equal to the title's bottom line height leaves room for that
					// line, since this popup is anchored to the tab and not to the line view.
					listView_3.setPadding(0, line_height, 0, 0);
					listView_3.setDivider(null);
					listView_3.setDividerHeight(0);
					final FilterAdapter adapter = new FilterAdapter(mainActivity);
					ArrayList<FilterDetailItem> filter_list = new ArrayList<FilterDetailItem>();
					String[] array = mainActivity.getResources().getStringArray(
							R.array.distance_sort);
					for (int i = 0; i < array.length; i++) {
						FilterDetailItem item = new FilterDetailItem();
						item.title = array[i];
						item.id = String.valueOf(i);
						item.level = Value.TITLE_DISTANCE_3;
						filter_list.add(item);
					}
					adapter.setList(filter_list);
					listView_3.setAdapter(adapter);
					// Anchored to the tab itself, and the tab's measured pixel width is passed
					// where the other tabs pass MATCH_PARENT, so the sort list lines up under this
					// tab.
					PopupWindow pop_window = ShowPopList.show(mainActivity,
							title_linear_3, listView_3, ViewGroup.LayoutParams.WRAP_CONTENT,
							title_linear_3.getWidth());
					adapter.setPopWindow(pop_window);
				} else {
					PopupWindow pop_window = ShowPopList.show(mainActivity,
							title_linear_3, listView_3, ViewGroup.LayoutParams.WRAP_CONTENT,
							title_linear_3.getWidth());
					FilterAdapter adapter = (FilterAdapter) listView_3
							.getAdapter();
					listView_3.setSelection(adapter.select_pos);
					adapter.setPopWindow(pop_window);
				}
			}
		});
	}

	/**
	 * 展示商圈pop
	 */
	public void showCirclePop(final int index, final PopupWindow pop_window,
			FilterDetailItem item) {
		// While the circle pane is open, background taps must not dismiss the popup, so its click
		// listener and clickability are both cleared.
		city_view.setOnClickListener(null);
		city_view.setClickable(false);
		ListView circle_list = (ListView) city_view
				.findViewById(R.id.circle_list);
		FilterAdapter adapter = new FilterAdapter(mainActivity);
		// The tag holds the index of the city row whose circles are shown. Calling again with the
		// same index returns early and keeps the current list, while a different index rebuilds
		// it.
		if (circle_list.getTag() != null) {
			int last_index = (Integer) circle_list.getTag();
			if (last_index == index) {
				return;
			} else {
				circle_list.setTag(index);
			}
		} else {
			circle_list.setTag(index);
		}
		circle_list.setVisibility(View.VISIBLE);
		// City rows load their circles from CityUtils by the row's id. Rows of any other level get
		// an adapter with no list set.
		if (item.level == Value.TITLE_CITY_0) {
			adapter.setList(CityUtils.initCityCircleList(mainActivity, item.id));
		} else if (item.level == Value.TITLE_CITY_NEARBY) {
			ArrayList<FilterDetailItem> filter_list = new ArrayList<FilterDetailItem>();
			String[] array = mainActivity.getResources().getStringArray(
					R.array.nearby);
			for (int i = 0; i < array.length; i++) {
				FilterDetailItem my_item = new FilterDetailItem();
				// The first nearby entry gets a fixed id of "5000". Later entries use their own
				// text as id and get "米" added to the title, so an entry "1000" shows as "1000米"
				// with id "1000".
				if (i == 0) {
					my_item.title = array[i];
					my_item.id = "5000";
					my_item.level = Value.TITLE_CITY_NEARBY_0;
					filter_list.add(my_item);
				} else {
					my_item.title = array[i] + "米";
					my_item.id = array[i];
					my_item.level = Value.TITLE_CITY_NEARBY_0;
					filter_list.add(my_item);
				}
			}
			adapter.setList(filter_list);
		}
		adapter.setPopWindow(pop_window);
		circle_list.setAdapter(adapter);
	}

	/**
	 * 隐藏商圈列表
	 */
	public void hideCircleList() {
		// Requires city_view to have been inflated. Clearing the tag makes the next showCirclePop
		// rebuild the pane even for the same index.
		ListView circle_list = (ListView) city_view
				.findViewById(R.id.circle_list);
		circle_list.setTag(null);
		circle_list.setVisibility(View.INVISIBLE);
	}
}
