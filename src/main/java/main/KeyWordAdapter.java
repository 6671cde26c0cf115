/*
 * Lists hotels for SearchPage's keyword search, showing each name and, when present, its hall
 * count. Rows are reused through a ViewHolder. Tapping a row records a Tongji event and opens
 * HotelDetailActivity with the hotel's sid and sname under the same keys as HotelItemNewAdapter.
 */
package main;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.HotelItem;

import commons.Tongji;

import java.util.ArrayList;

import scheduledetails.HotelDetailActivity;

import xlk.hotel.helper.beijing.R;

public class KeyWordAdapter extends BaseAdapter {

	private ArrayList<HotelItem> HotelList = new ArrayList<HotelItem>();
	private SearchPage activity;

	public KeyWordAdapter(SearchPage context) {
		activity = context;
	}

	/**
	 * The entries are copied in and then the caller's list is cleared, so the passed list is empty
	 * afterwards. This method does not call notifyDataSetChanged, so the list view redraws only
	 * when a refresh is triggered elsewhere.
	 */
	public void setList(ArrayList<HotelItem> list) {
		HotelList.clear();
		HotelList.addAll(list);
		list.clear();
	}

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
			convertView = View.inflate(activity, R.layout.keyword_search_item, null);
			holder.item_title=(TextView)convertView.findViewById(R.id.sname);
			holder.ballroom_num=(TextView)convertView.findViewById(R.id.ballroom_num);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		final	HotelItem item= HotelList.get(position);
		holder.item_title.setText(item.sname);
		// Visibility is set on both paths because a recycled row may carry the previous state. An
		// empty or null count hides the view; otherwise, e.g., "3" shows "3个厅".
		if(TextUtils.isEmpty(item.ballroom_num))
			holder.ballroom_num.setVisibility(View.GONE);
		else{
			holder.ballroom_num.setVisibility(View.VISIBLE);
			holder.ballroom_num.setText(item.ballroom_num+"个厅");
		}
		
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tongji.ss_04_03_01_01(activity);
				Intent intent = new Intent(activity, HotelDetailActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is added to this intent, which the other adapter's hotel
				// click does not add.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("KEY_SID", item.sid);
				intent.putExtra("KEY_SNAME", item.sname);
				activity.startActivity(intent);
			}
		});
		
		return convertView;
	}
	private class ViewHolder{
		TextView item_title;
		TextView ballroom_num;
	}
}
