/*
 * Backs the drop-down lists of the main screen's filter tabs. A tap on a row writes or removes
 * keys such as "city_detail_code", "circle", "miles", "price", "table_num" and "order" in the
 * activity's sendMap, sets the tab title through mainHelper, and dismisses the PopupWindow
 * supplied by setPopWindow. Rows with isOpen set instead open a second list through showCirclePop.
 * select_pos decides which row is highlighted, and which equal to Value.CITY_DETAIL_LIST switches
 * every row to the sub-list style.
 */
package main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import bean.FilterDetailItem;

import commons.MyLog;
import commons.Tongji;
import commons.Value;

import java.util.ArrayList;

import xlk.hotel.helper.beijing.R;

public class FilterAdapter extends BaseAdapter {

	private MainActivity activity;
	private ArrayList<FilterDetailItem> FilterDetailList = new ArrayList<FilterDetailItem>();
	/**
	 * select_pos marks the highlighted row and is updated on tap. Setting which to
	 * CITY_DETAIL_LIST switches to the circle-detail look.
	 */
	public int select_pos = 0;
	public int which = -1;
	private PopupWindow pop_window;
	
	public FilterAdapter(MainActivity context) {
		activity = context;
	}

	/**
	 * Copies and then empties the caller's list. It does not call notifyDataSetChanged, so the
	 * caller must refresh the view itself.
	 */
	public void setList(ArrayList<FilterDetailItem> list) {
		FilterDetailList.clear();
		FilterDetailList.addAll(list);
		list.clear();
	}
	
	public ArrayList<FilterDetailItem> getList(){
		return FilterDetailList;
	}
	
	public void setPopWindow(PopupWindow pop){
		pop_window = pop;
	}

	public int getCount() {
		return FilterDetailList.size();
	}

	public FilterDetailItem getItem(int position) {
		return FilterDetailList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.filter_item_layout,
					null);
			holder.item_title = (TextView) convertView
					.findViewById(R.id.item_title);
			holder.line = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final FilterDetailItem item = FilterDetailList.get(position);
		holder.item_title.setText(item.title);
		// The last row hides its divider line.
		if (position == FilterDetailList.size() - 1) {
			holder.line.setVisibility(View.GONE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}
		if (position == select_pos) {
			holder.item_title.setTextColor(activity.getResources().getColor(
					R.color.text_red));
		} else {
			holder.item_title.setTextColor(activity.getResources().getColor(
					R.color.text_gray_2));
		}
		
		// circle detail popup list
		if (which == Value.CITY_DETAIL_LIST) {
			// In the sub-list style the divider is always hidden, the text stays gray, and the
			// selected row is marked by a white background instead of red text.
			holder.line.setVisibility(View.GONE);
			holder.item_title.setTextColor(activity.getResources().getColor(
					R.color.text_gray_2));
			if (position == select_pos) {
				int select = activity.getResources().getColor(R.color.text_white);
				convertView.setBackgroundColor(select);
			} else {
				convertView.setBackgroundResource(R.drawable.city_detail_item_selector);
			}
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// select_pos is updated before the branches below, so each notifyDataSetChanged
				// redraws the new highlight.
				select_pos = position;
				MyLog.v("tag_5", "item.level = "+item.level);
				if(item.level == Value.TITLE_CITY_0){
					// An expandable area row opens its sub-list and keeps the popup open. A plain
					// area row clears "miles" and "circle" and sets the area code;
					// Value.CITY_CODE_BJ removes the code instead of storing it.
					if(item.isOpen){
						activity.mainHelper.showCirclePop(position, pop_window,item);
						notifyDataSetChanged();
					}else{
						activity.sendMap.remove("miles");
						activity.sendMap.remove("circle");
						if(item.id.equals(Value.CITY_CODE_BJ)){
							activity.sendMap.remove("city_detail_code");
						}else{
							activity.sendMap.put("city_detail_code", item.id);
						}
						activity.mainHelper.setTitleTabText(item.level, item.title);
						activity.mainHelper.hideCircleList();
						notifyDataSetChanged();
						dismissPop();
					}
				}else if(item.level == Value.TITLE_CITY_0_0){
					// A sub-list entry stores its parent area code from column_1 and its own id as
					// "circle". The title goes to the TITLE_CITY_0 tab.
					activity.sendMap.remove("miles");
					activity.sendMap.put("city_detail_code", item.column_1);
					activity.sendMap.put("circle", item.id);
					activity.mainHelper.setTitleTabText(Value.TITLE_CITY_0, item.title);
					dismissPop();
				}else if(item.level == Value.TITLE_CITY_NEARBY){
					// When not expandable, this row removes the area and circle keys but leaves
					// any "miles" value as it was.
					if(item.isOpen){
						activity.mainHelper.showCirclePop(position, pop_window,item);
						notifyDataSetChanged();
					}else{
						activity.sendMap.remove("city_detail_code");
						activity.sendMap.remove("circle");
						activity.mainHelper.hideCircleList();
						notifyDataSetChanged();
						dismissPop();
					}
				}else if(item.level == Value.TITLE_CITY_NEARBY_0){
					// A radius entry sets "miles" and drops the area and circle keys, so only the
					// distance filter stays.
					activity.sendMap.put("miles", item.id);
					activity.sendMap.remove("city_detail_code");
					activity.sendMap.remove("circle");
					activity.mainHelper.setTitleTabText(Value.TITLE_CITY_0, item.title);
					notifyDataSetChanged();
					dismissPop();
				}else if(item.level == Value.TITLE_CITY_NO_LIMIT){
					// "No limit" removes all three location keys.
					activity.sendMap.remove("miles");
					activity.sendMap.remove("city_detail_code");
					activity.sendMap.remove("circle");
					activity.mainHelper.setTitleTabText(Value.TITLE_CITY_0, item.title);
					activity.mainHelper.hideCircleList();
					notifyDataSetChanged();
					dismissPop();
				}else if(item.level == Value.TITLE_PRICE_1){
					// Price and table-count rows store the row's id under their own key.
					activity.sendMap.put("price", item.id);
					activity.mainHelper.setTitleTabText(item.level, item.title);
					notifyDataSetChanged();
					dismissPop();
				}else if(item.level == Value.TITLE_NUM_2){
					activity.sendMap.put("table_num", item.id);
					activity.mainHelper.setTitleTabText(item.level, item.title);
					notifyDataSetChanged();
					dismissPop();
				}else if(item.level == Value.TITLE_DISTANCE_3){
					String order = null ;
					// The sort key is chosen by row position: 0, 1 and 2 map to the three order
					// values. Any later position stores a null value under "order".
					if (position == 0) {
						Tongji.sr_01_02_03_01(activity);
						order = "zhushou_def";
					} else if (position == 1) {
						Tongji.sr_01_02_01_01(activity);
						order = "zhushou_position";
					} else if (position == 2) {
						Tongji.sr_01_02_02_01(activity);
						order = "zhushou_hit";
					}
					activity.sendMap.put("order", order);
					activity.mainHelper.setTitleTabText(item.level,item.title);
					notifyDataSetChanged();
					dismissPop();
				}
			}
		});

		return convertView;
	}
	
	/**
	 * The reference is cleared after dismissing, so later taps do nothing to the popup until
	 * setPopWindow supplies a new one.
	 */
	private void dismissPop(){
		if(pop_window != null){
			pop_window.dismiss();
			pop_window = null;
		}
	}

	private class ViewHolder {
		TextView item_title;
		View line;
	}
	
}
