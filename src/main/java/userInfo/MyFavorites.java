/*
 * Shows the user's favorites as two swipeable pages, lobby first and hotel second, under two tab
 * labels and an underline indicator. Tapping a label moves the pager, and the indicator's
 * selection callback recolours the labels so the chosen one turns red. A broadcast with the
 * favorite-hotel action and an int extra "type" makes the hotel page (1) or the lobby page (2)
 * reload through getData(). The receiver is registered in onCreate and unregistered in onDestroy,
 * and the adapter keeps the two page fields pointing at the fragments actually on screen.
 */
package userInfo;

import Interface.ViewPagerSelected;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.BaseFragmentActivity;

import commons.Value;

import control.UnderlinePageIndicator;

import java.util.ArrayList;

import xlk.hotel.helper.beijing.R;

/**
 * 我的收藏
 */
public class MyFavorites extends BaseFragmentActivity {

	private ViewPager viewPager;
	private UnderlinePageIndicator mIndicator;
	private FavoriteHotelFrag favoriteHotel = null;
	private FavoriteLobbyFrag favoriteLobby = null;
	/**
	 * Tab labels in page order, index 0 being tab_0 and index 1 tab_1; filled by initTitleText and
	 * walked by selectedTab.
	 */
	ArrayList<TextView> mTabItemList = new ArrayList<TextView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered before the fragments are created. A broadcast that
		// arrives in between finds favoriteHotel or favoriteLobby still null.
		registerBoradcastReceiver();
		setView(R.layout.my_favorite_layout);

		// Optional title from the caller (MyPage passes the tapped row's title); a missing or
		// empty one leaves the title unchanged.
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			setTitle(title);
		}

		// Must run after setView, because it looks the tab views up in the inflated layout.
		initTitleText();

		// Created before the adapter, whose constructor copies these fields into its page list;
		// creating them afterwards would put nulls there.
		favoriteHotel = new FavoriteHotelFrag();
		favoriteLobby = new FavoriteLobbyFrag();

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));

		mIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(viewPager);
		mIndicator.setViewPagerSelected(new ViewPagerSelected() {
			@Override
			public void BeSelected(int position) {
				// Maps page position to tab id, 0 to tab_0 and 1 to tab_1, so the array has one
				// entry per page.
				int ids[] = { R.id.tab_0, R.id.tab_1 };
				selectedTab(ids[position]);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		favoriteHotel = null;
		favoriteLobby = null;

		if (mBroadcastReceiver != null)
			this.unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Compares each label's view id with the given id: the match gets text_red and every other
	 * label text_gray_2, so an id matching no label greys all tabs.
	 */
	private void selectedTab(int which_res_id) {
		for (int i = 0; i < mTabItemList.size(); i++) {
			TextView title = mTabItemList.get(i);
			if (which_res_id == title.getId()) {
				int text_red = getResources().getColor(R.color.text_red);
				title.setTextColor(text_red);
			} else {
				int text_gray_2 = getResources().getColor(R.color.text_gray_2);
				title.setTextColor(text_gray_2);
			}
		}
	}

	private void initTitleText() {

		mTabItemList.add((TextView) findViewById(R.id.tab_0));
		mTabItemList.add((TextView) findViewById(R.id.tab_1));

		// The favorite_title array supplies the label texts by index and needs at least as many
		// entries as there are labels.
		String[] favorite_title = getResources().getStringArray(
				R.array.favorite_title);
		for (int i = 0; i < mTabItemList.size(); i++) {
			mTabItemList.get(i).setText(favorite_title[i]);

			// Copied into a final local so each listener captures its own page index.
			final int index = i;
			mTabItemList.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
		}
	}

	/**
	 * 
	 * @ClassName: MyAdapter
	 * @Description: 收藏页的适配器
	 * 
	 */
	private class MyAdapter extends FragmentPagerAdapter {
		public ArrayList<Fragment> myFragList = new ArrayList<Fragment>();

		public MyAdapter(FragmentManager fm) {
			super(fm);

			// Lobby becomes page 0 and hotel page 1, matching tab_0 and tab_1.
			myFragList.add(favoriteLobby);
			myFragList.add(favoriteHotel);
		}

		@Override
		public int getCount() {
			return myFragList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return myFragList.get(position);
		}

		/**
		 * After a recreation (a rotation) the fragment manager hands back the pages it restored,
		 * not the new ones; the fields follow the pages shown.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object page = super.instantiateItem(container, position);
			if (page instanceof FavoriteHotelFrag) {
				favoriteHotel = (FavoriteHotelFrag) page;
			} else if (page instanceof FavoriteLobbyFrag) {
				favoriteLobby = (FavoriteLobbyFrag) page;
			}
			return page;
		}

		/**
		 * Left empty, so a page the pager drops is not detached by the base class and keeps its
		 * fragment.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
	}

	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Value.ACTION_FAVORITE_HOTEL);
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context mContext, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Value.ACTION_FAVORITE_HOTEL)) {
				// A missing extra yields -1, which matches neither branch, so the broadcast is
				// ignored.
				int type = intent.getIntExtra("type", -1);
				if (type == 1) {
					favoriteHotel.getData();
				} else if (type == 2) {
					favoriteLobby.getData();
				}
			}
		}
	};

}
