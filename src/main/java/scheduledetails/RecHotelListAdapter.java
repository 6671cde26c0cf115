/*
 * Backs a list of recommended hotels. Each row shows the hotel's name, picture, price, capacity,
 * shop type with district, and ballroom count, and tapping a row opens HotelDetailActivity with
 * the hotel's sid and name. Rows are recycled through a ViewHolder stored as the view's tag, so
 * every visibility that varies per item is set again on each bind.
 */
package scheduledetails;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bean.HotelItem;

import commons.ImageLoader;

import java.util.ArrayList;

import xlk.hotel.helper.beijing.R;

public class RecHotelListAdapter extends BaseAdapter {

	private ArrayList<HotelItem> HotelList = new ArrayList<HotelItem>();
	private Activity activity;
	private ImageLoader imageLoader;

	public RecHotelListAdapter(Activity context) {
		activity = context;
		imageLoader = ImageLoader.getInstance(context);
	}

	/**
	 * Copies the items into the adapter's own list and then clears the argument, so the caller's
	 * list is empty afterwards; list must not be null.
	 */
	public void setList(ArrayList<HotelItem> list) {
		HotelList.clear();
		HotelList.addAll(list);
		list.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the live internal list, so changes made through it do not show until
	 * notifyDataSetChanged is called.
	 */
	public ArrayList<HotelItem> getList() {
		return HotelList;
	}

	@Override
	public int getCount() {

		return HotelList.size();
	}

	public HotelItem getItem(int position) {
		return HotelList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.view_rec_hotel_item,
					null);
			holder.tvTips = (TextView) convertView.findViewById(R.id.tv_rec_tips);
			holder.title = (TextView) convertView.findViewById(R.id.tv_hotel_name);
			holder.hotel_pic = (ImageView) convertView.findViewById(R.id.iv_hotel_pic);
			holder.table_money = (TextView) convertView.findViewById(R.id.tv_table_money);
			holder.table_num = (TextView) convertView.findViewById(R.id.tv_table_num);
			holder.address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tvBallroomNum = (TextView) convertView.findViewById(R.id.tv_ballroom_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Only the first row shows the tips label. The else branch is needed because a recycled
		// first row can come back at another position.
		if (position == 0) {
			holder.tvTips.setVisibility(View.VISIBLE);
		} else {
			holder.tvTips.setVisibility(View.GONE);
		}
		
		final HotelItem item = HotelList.get(position);
		holder.title.setText(item.sname);
		imageLoader.displayImage(item.shop_url, holder.hotel_pic,
				R.drawable.loading_img);
		
		//价格
		setTableMoney(holder.table_money,item);
		
		String max_num = item.max_number;
		int capacity = item.max_capacity;
		//桌号转换
		holder.table_num.setVisibility(View.VISIBLE);
		// max_capacity picks the unit: 1 shows max_number as tables, 2 shows it as people, and any
		// other value hides the line. For example, 1 with "30" reads "最大30桌".
		if (capacity == 1){
			holder.table_num.setText("最大"+max_num+"桌");
		} else if (capacity == 2) {
			holder.table_num.setText("最多"+max_num+"人");
		} else {
			holder.table_num.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(item.shop_type)){
			holder.address.setText(item.shop_type+"   "+item.city_detail_name);
		}else{
			holder.address.setText(item.city_detail_name);
		}
		//大厅 
		if(!TextUtils.isEmpty(item.ballroom_num)){
			holder.tvBallroomNum.setVisibility(View.VISIBLE);
			holder.tvBallroomNum.setText("共"+item.ballroom_num+"厅");
		}else{
			holder.tvBallroomNum.setVisibility(View.GONE);
		}
		// A new listener is set on every bind, so a recycled row opens the item now at its
		// position, captured as item.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(activity, HotelDetailActivity.class);
				intent.putExtra("KEY_SID", item.sid);
				intent.putExtra("KEY_SNAME", item.sname);
				activity.startActivity(intent);
			}
		});
		
		

		return convertView;
	}
	
	private void setTableMoney(TextView textView,HotelItem item){
		//价格
		String textStr = "";
		String showStr = "/桌";
		// A range of "0-0" is shown as 面议 in place of a price; price_range must not be null.
		if(item.price_range.equals("0-0"))
			textStr = "¥面议";	
		else
			textStr = "¥"+item.price_range;
		showStr = textStr+showStr;
		
		// Styling covers only the price part. For "1000-2000" the text is "¥1000-2000/桌", the
		// spans run from 0 to 10, and "/桌" keeps the TextView's default colour and size.
		int start = 0;
		int end = textStr.length();
		SpannableString textSpan = new SpannableString(showStr);
		int red_color = activity.getResources().getColor(R.color.text_red);
		textSpan.setSpan(new ForegroundColorSpan(red_color), start,
				end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		int text_size = (int) activity.getResources().getDimension(R.dimen.ur_text_size_6);
		textSpan.setSpan(new AbsoluteSizeSpan(text_size), start,
				end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		textView.setText(textSpan);
	}

	private class ViewHolder {
		TextView title;
		TextView tvTips;
		ImageView hotel_pic;
		TextView table_money;
		TextView table_num;
		TextView address;
		TextView tvBallroomNum;

	}

}
