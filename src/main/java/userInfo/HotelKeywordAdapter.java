/*
 * Lists hotels by name for a picker screen and returns the tapped hotel to the screen that started
 * it. setList fills the adapter, and getView binds each name into a plain TextView built in code.
 * A tap calls Tongji.ss_04_03_01_01, puts the HotelItem in the result intent under "SelectHotel"
 * with result code 100, and finishes the activity.
 */
package userInfo;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.HotelItem;

import commons.Tongji;

import java.util.ArrayList;

import xlk.hotel.helper.beijing.R;

public class HotelKeywordAdapter extends BaseAdapter {
	
	private Activity activity;
	private ArrayList<HotelItem> HotelList = new ArrayList<HotelItem>();
	
	public HotelKeywordAdapter(Activity context) {
		activity = context;
	}
	
	/**
	 * Copies the entries and then empties the caller's list; it does not notify the list itself.
	 */
	public void setList(ArrayList<HotelItem> list) {
		HotelList.clear();
		HotelList.addAll(list);
		list.clear();
	}

	/**
	 * Returns the adapter's own list, not a copy, so changes to it alter what the rows show.
	 */
	public ArrayList<HotelItem> getList() {
		return HotelList;
	}

	@Override
	public int getCount() {
		return HotelList.size();
	}

	@Override
	public HotelItem getItem(int position) {
		return HotelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = createItemView();
			holder.item_title = (TextView) convertView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final HotelItem item = HotelList.get(position);
		holder.item_title.setText(item.sname);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tongji.ss_04_03_01_01(activity);
				Intent _Intent = new Intent();
				// Passing the item as an extra means HotelItem must be Serializable or Parcelable
				// for a putExtra overload to accept it.
				_Intent.putExtra("SelectHotel", item);
				activity.setResult(100, _Intent);
				activity.finish();
			}
		});
		return convertView;
	}
	
	private class ViewHolder {
		TextView item_title;
	}
	
	/**
	 * Each row is a single TextView with left padding only, vertically centred text, a fixed
	 * height and a text size in pixels, all read from resources.
	 */
	private TextView createItemView() {
		TextView text_view = new TextView(activity);
		
		int padding = activity.getResources().getDimensionPixelSize(R.dimen.view_page_space);
		text_view.setPadding(padding, 0, 0, 0);
		text_view.setGravity(Gravity.CENTER_VERTICAL);
		
		int height = activity.getResources().getDimensionPixelSize(R.dimen.main_title_height);
		text_view.setHeight(height);
		
		int color = activity.getResources().getColor(R.color.text_gray_2);
		text_view.setTextColor(color);
		
		int size = activity.getResources().getDimensionPixelSize(R.dimen.ur_text_size_5_5);
		text_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		
		text_view.setBackgroundResource(R.drawable.listitem_selector);
		return text_view;
	}
	
}
