/*
 * Lists the personal-center entries, each an icon and a title from resources, in a divider-less
 * list with a top margin. Tapping an entry opens the page chosen by its icon id, passing the row
 * title as the "title" extra. The favorites and cash-back entries need a stored uid; without one
 * the register page is opened for result with request code 2 or 1 instead. onActivityResult then
 * opens the held-back page once that page returns REGISTER_ACTIVITY_RES_CODE and a uid is now
 * stored.
 */
package userInfo;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import base.BaseActivity;

import commons.Constants;
import commons.PreferencesData;

import java.util.ArrayList;

import scheduledetails.RegisterActivity;

import xlk.hotel.helper.beijing.R;

/**
 * <code>MyPage.java</code>
 * <p>
 * 个人中心主页
 */
public class MyPage extends BaseActivity {

	private ListView mListView;
	private MyPageAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.common_list);
		setTitle("我的");
		mListView = (ListView) findViewById(R.id.list_view);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);

		// The cast assumes the list sits in a LinearLayout in common_list; the margin is written
		// into the params object the list already holds.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mListView
				.getLayoutParams();
		Resources resources = this.getResources();
		params.topMargin = resources
				.getDimensionPixelSize(R.dimen.view_page_space);
		mAdapter = new MyPageAdapter();
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// REGISTER_ACTIVITY_RES_CODE is the result returned after a successful login. The uid is
		// checked again before the target page is opened.
		if (requestCode == 1 && resultCode == Constants.REGISTER_ACTIVITY_RES_CODE) {
			if (!TextUtils.isEmpty(PreferencesData.getUid(MyPage.this))) {
				Intent intent = new Intent();
				intent.setClass(MyPage.this, CashStatusList.class);
				startActivity(intent);
			}
		} else if (requestCode == 2 && resultCode == Constants.REGISTER_ACTIVITY_RES_CODE) {
			if (!TextUtils.isEmpty(PreferencesData.getUid(MyPage.this))) {
				Intent intent = new Intent();
				intent.setClass(MyPage.this, MyFavorites.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * One row: the drawable id serves both as the icon and as the key that picks the click target.
	 */
	private class MyPageItem {
		public int img_id;
		public String title;
	}

	private class MyPageAdapter extends BaseAdapter {

		private ArrayList<MyPageItem> PageItemList = new ArrayList<MyPageItem>();

		public MyPageAdapter() {
			String[] my_page_title = getResources().getStringArray(
					R.array.my_page_title);
			// Icons are paired with my_page_title by index, so the title array must have no more
			// entries than this three-entry array.
			int img_title[] = { R.drawable.my_page_icon_0,
					R.drawable.my_page_icon_2, R.drawable.my_page_icon_3 };
			for (int i = 0; i < my_page_title.length; i++) {

				MyPageItem item = new MyPageItem();
				item.img_id = img_title[i];
				item.title = my_page_title[i];
				PageItemList.add(item);
			}
		}

		@Override
		public int getCount() {
			return PageItemList.size();
		}

		@Override
		public MyPageItem getItem(int position) {
			return PageItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Holder pattern: views are looked up once per inflated row and reused through the tag
			// when the list recycles it.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(MyPage.this, R.layout.my_page_item,
						null);

				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.img_title = (ImageView) convertView
						.findViewById(R.id.img_title);
				holder.line_top = convertView.findViewById(R.id.line_top);
				holder.line_bottom = convertView.findViewById(R.id.line_bottom);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final MyPageItem item = PageItemList.get(position);
			holder.title.setText(item.title);
			holder.img_title.setImageResource(item.img_id);

			// Separator lines per position: first row top only, last row bottom only, middle rows
			// both; with three rows, 0 shows top, 1 both, 2 bottom, and a single row counts as
			// first.
			if (position == 0) {
				holder.line_top.setVisibility(View.VISIBLE);
				holder.line_bottom.setVisibility(View.GONE);
			} else if (position == PageItemList.size() - 1) {
				holder.line_top.setVisibility(View.GONE);
				holder.line_bottom.setVisibility(View.VISIBLE);
			} else {
				holder.line_top.setVisibility(View.VISIBLE);
				holder.line_bottom.setVisibility(View.VISIBLE);
			}

			// A fresh listener is set on every bind, capturing this position's item, so a recycled
			// row acts for the item it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.putExtra("title", item.title);

					// The target is chosen by icon id, not by position, so reordering the arrays
					// keeps each row's behaviour tied to its icon.
					if (item.img_id == R.drawable.my_page_icon_0) {
						if (TextUtils.isEmpty(PreferencesData.getUid(MyPage.this))) {
							intent.setClass(MyPage.this, RegisterActivity.class);
							intent.putExtra(RegisterActivity.KEY_FROM, RegisterActivity.APPLY_FAVORITE);
							// Request code 2 is what onActivityResult matches for favorites; the
							// return skips the startActivity below.
							startActivityForResult(intent, 2);
							return;
						} else
							intent.setClass(MyPage.this, MyFavorites.class);
					} else if (item.img_id == R.drawable.my_page_icon_1) {
						if (TextUtils.isEmpty(PreferencesData.getUid(MyPage.this))) {
							intent.setClass(MyPage.this, RegisterActivity.class);
							intent.putExtra(RegisterActivity.KEY_FROM, RegisterActivity.APPLY_CASH_BACK);
							// Request code 1 pairs with the cash-back branch in onActivityResult.
							startActivityForResult(intent, 1);
							return;
						} else
							intent.setClass(MyPage.this, CashStatusList.class);
					} else if (item.img_id == R.drawable.my_page_icon_2) {
						intent.setClass(MyPage.this, About.class);
					} else if (item.img_id == R.drawable.my_page_icon_3) {
						intent.setClass(MyPage.this, FeedbackActivity.class);
					}

					startActivity(intent);
				}
			});

			return convertView;
		}

		private class ViewHolder {
			TextView title;
			ImageView img_title;
			View line_top;
			View line_bottom;
		}
	}

}
