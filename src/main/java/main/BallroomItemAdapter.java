/*
 * Binds a list of HotelItem entries to the rows of a venue list. Each row shows the name, an image
 * loaded through ImageLoader, a coloured price label, a capacity label, the address and the
 * distance. setList replaces the backing list and triggers a redraw. getView reuses row views
 * through a ViewHolder kept in the view tag. Tapping a row opens HotelDetailActivity with the
 * item's sid and sname, and tapping the order view passes the item's phone number to
 * HotelUtils.callPhone.
 */
package main;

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
import commons.SystemUtils;

import java.util.ArrayList;

import scheduledetails.HotelDetailActivity;

import xlk.hotel.helper.beijing.R;

public class BallroomItemAdapter extends BaseAdapter{

	private Activity activity;
	/**
	 * The adapter's own copy of the data. getList returns this live list, so edits made through it
	 * appear after the next notifyDataSetChanged.
	 */
	private ArrayList<HotelItem> HotelList = new ArrayList<HotelItem>();
	private ImageLoader imageLoader;
	
	public BallroomItemAdapter(Activity context){
		activity = context;
		imageLoader = ImageLoader.getInstance(context);
	}
	
	/**
	 * Copies the entries and then empties the caller's list, so the caller must not rely on the
	 * passed list afterwards. notifyDataSetChanged makes the attached list view redraw.
	 */
	public void setList(ArrayList<HotelItem> list){
		HotelList.clear();
		HotelList.addAll(list);
		list.clear();
		notifyDataSetChanged();
	}
	
	public ArrayList<HotelItem> getList(){
		return HotelList;
	}
	
	public int getCount() {
		return HotelList.size();
	}

	public HotelItem getItem(int position) {
		return HotelList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new row is inflated only when there is no recycled view; otherwise the cached ViewHolder
	 * is read back from the tag.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			holder=new ViewHolder();
			convertView = View.inflate(activity, R.layout.biz_info_item, null);
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.hotel_pic = (ImageView)convertView.findViewById(R.id.hotel_pic);
			holder.table_money = (TextView)convertView.findViewById(R.id.table_money);
			holder.table_num = (TextView)convertView.findViewById(R.id.table_num);
			holder.address = (TextView)convertView.findViewById(R.id.address);
			holder.distance = (TextView)convertView.findViewById(R.id.distance);
			holder.order = convertView.findViewById(R.id.order);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Every field and both click listeners are set again on each call, because a recycled view
		// still carries the values and listeners of its previous item. The final item is what the
		// listeners capture.
		final HotelItem item = HotelList.get(position);
		holder.title.setText(item.sname);
		imageLoader.displayImage(item.shop_url, holder.hotel_pic, R.drawable.loading_img);
		//最低桌数价格
		setTableMoney(holder.table_money, item);
		//最大可定桌数
		if(TextUtils.isEmpty(item.max_number) || item.max_number.equals("0")){
			// An empty or "0" max_number means there is no capacity to show.
			holder.table_num.setVisibility(View.GONE);
		}else{
			holder.table_num.setVisibility(View.VISIBLE);
			// max_capacity chooses the unit: 1 shows max_number as tables, 2 as people, and any
			// other value hides the label even when max_number is set.
			if(item.max_capacity == 1){
				holder.table_num.setText("最大"+item.max_number +"桌");
			}else if(item.max_capacity == 2){
				holder.table_num.setText("最多"+item.max_number +"人");
			}else{
				holder.table_num.setVisibility(View.GONE);
			}
		}
		//地址
		if(!TextUtils.isEmpty(item.shop_type)){
			// shop_type, when present, is prefixed to the area name with three spaces between
			// them.
			holder.address.setText(item.shop_type +"   " +item.city_detail_name);
		}else{
			holder.address.setText(item.city_detail_name);
		}
		//距离
		if(item.distance >= 1000){
			// Distances of 1000 and above are shown in km: 1500 becomes 1.5f and is passed to
			// SystemUtils.siSheWuRu with 1. Smaller values stay in metres, so 850 is shown as
			// "850m".
			double distance = SystemUtils.siSheWuRu(item.distance * 1.0f/1000f, 1);
			holder.distance.setText(distance+"km");
		}else{
			holder.distance.setText(item.distance+"m");
		}
		//条目点击跳转
		convertView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(activity, HotelDetailActivity.class);
				intent.putExtra("KEY_SID", item.sid);
				intent.putExtra("KEY_SNAME", item.sname);
				activity.startActivity(intent);
			}
		});
		//电话
		holder.order.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View v) {
				HotelUtils.callPhone(activity,item.phone_num);
			}
		});
		return convertView;
	}
	
	/**
	 * Builds "¥<price_range>/桌" and colours and enlarges only the "¥…" part. A price_range of
	 * "0-0" shows the negotiable text instead. For example, "3000-5000" gives "¥3000-5000/桌", and
	 * both spans cover characters 0 to 10.
	 */
	private void setTableMoney(TextView textView, HotelItem item) {
		String showStr = "/桌";
		String textStr ;
		if(item.price_range.equals("0-0")){
			textStr = "¥"+"面议";
		}else{
			textStr = "¥"+item.price_range;
		}
		showStr = textStr + showStr;
		int start = 0;
		int end = textStr.length();
		SpannableString textSpan = new SpannableString(showStr);
		int red_color = activity.getResources().getColor(R.color.text_red);
		textSpan.setSpan(new ForegroundColorSpan(red_color), start, end,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		int text_size = (int)activity.getResources().getDimension(R.dimen.ur_text_size_6);
		textSpan.setSpan(new AbsoluteSizeSpan(text_size), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(textSpan);
	}
	
	/**
	 * Caches the looked-up child views so recycled rows skip findViewById.
	 */
	private class ViewHolder{
		TextView title;
		ImageView hotel_pic ;
		TextView table_money;
		TextView table_num;
		TextView address;
		TextView distance;
		View order;
	}
	
}
