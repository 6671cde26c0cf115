/*
 * Shows a list of CashItem records, each row with its total amount, apply date and a badge styled
 * by the item's status, plus a panel that expands into a timeline of the item's status_list
 * entries. setList loads the data. getView binds each row and flips the item's is_open flag when
 * the toggle view is tapped, then redraws through notifyDataSetChanged. addItemView builds the
 * timeline from the two step layouts, using setSpanColor and getFormatTime for text. Whether a row
 * is open is stored on the CashItem itself, so it survives view recycling but resets when setList
 * brings in new items.
 */
package userInfo;

import android.content.Intent;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.CashItem;
import bean.CashStatusItem;

import commons.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import main.HotelUtils;

import xlk.hotel.helper.beijing.R;

public class ApplyCashAdapter extends BaseAdapter {
	/**
	 * The adapter owns this list; callers fill it only through setList, which copies into it.
	 */
	private ArrayList<CashItem> CashLogList = new ArrayList<CashItem>();
	private ImageLoader imageLoader;
	private ApplyCashFragment fragment;
	private Resources resources;

	public ApplyCashAdapter(ApplyCashFragment frag) {
		this.fragment = frag;
		imageLoader = ImageLoader.getInstance(fragment.getActivity());
		resources=frag.getResources();
	}

	/**
	 * Copies the given items in and then empties the caller's list, so the list passed in is left
	 * empty after the call.
	 */
	public void setList(ArrayList<CashItem> list) {
		this.CashLogList.clear();
		this.CashLogList.addAll(list);
		list.clear();
		notifyDataSetChanged();
	}

	/**
	 * Returns the live backing list; changes made through it show only after notifyDataSetChanged.
	 */
	public ArrayList<CashItem> getList() {
		return CashLogList;
	}

	@Override
	public int getCount() {
		return CashLogList.size();
	}

	@Override
	public CashItem getItem(int position) {
		return CashLogList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they are not stable across setList calls.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and caches child views only for a new row; a recycled row reuses the ViewHolder
		// stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(fragment.getActivity(),
					R.layout.cash_status_item, null);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.total_monty = (TextView) convertView.findViewById(R.id.total_monty);
			holder.apply_date = (TextView) convertView.findViewById(R.id.apply_date);
			holder.view_bg=(LinearLayout)convertView.findViewById(R.id.view_bg);
			holder.line=convertView.findViewById(R.id.line);
			holder.open_status=convertView.findViewById(R.id.open_status);
			holder.cash_open_view=(LinearLayout)convertView.findViewById(R.id.cash_open_view);
			holder.arrow_down=(ImageView)convertView.findViewById(R.id.arrow_down);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final CashItem item = CashLogList.get(position);
		// The template's "X" is replaced by the amount, e.g. a template "X元" with 300 gives
		// "300元".
		holder.total_monty.setText(fragment.getString(R.string.total_money_title)
				.replace("X", item.total_amount+""));
		holder.apply_date.setText(getFormatTime(item.apply_time, 5) + "申请");
		// Status -1, 0, 1 and 2 pick the red, orange, blue and green background, icon, colour and
		// text. Any other value sets none of them, so a recycled row keeps the styling of the row
		// it last showed.
		if(item.status==-1){
			holder.view_bg.setBackgroundResource(R.drawable.cash_status_red_bg);
			holder.status.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.cash_status_red_icon, 0, 0);
			holder.status.setTextColor(resources.getColor(R.color.cash_red));
			holder.status.setText(R.string.cash_status_red);
		}else if(item.status==0){
			holder.view_bg.setBackgroundResource(R.drawable.cash_status_orange_bg);
			holder.status.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.cash_status_orange_icon, 0, 0);
			holder.status.setTextColor(resources.getColor(R.color.cash_orange));
			holder.status.setText(R.string.cash_status_orange);
		}else if(item.status==1){
			holder.view_bg.setBackgroundResource(R.drawable.cash_status_blue_bg);
			holder.status.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.cash_status_blue_icon, 0, 0);
			holder.status.setTextColor(resources.getColor(R.color.cash_blue));
			holder.status.setText(R.string.cash_status_blue);
		}else if(item.status==2){
			holder.view_bg.setBackgroundResource(R.drawable.cash_status_green_bg);
			holder.status.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.cash_status_green_icon, 0, 0);
			holder.status.setTextColor(resources.getColor(R.color.cash_green));
			holder.status.setText(R.string.cash_status_green);
		}
		
		// The separator line is shown only above the first row.
		if(position==0){
			holder.line.setVisibility(View.VISIBLE);
		}else{
			holder.line.setVisibility(View.GONE);
		}
		
		//流程的隐藏与显示
		holder.cash_open_view.removeAllViews();
		// The panel was emptied just above, because a recycled row would otherwise keep the
		// previous item's timeline views and add new ones after them.
		if(item.is_open){
			holder.cash_open_view.setVisibility(View.VISIBLE);
			holder.arrow_down.setImageResource(R.drawable.arrow_up);
			addItemView(holder.cash_open_view,item);
		}else{
			holder.cash_open_view.setVisibility(View.GONE);
			holder.arrow_down.setImageResource(R.drawable.arrow_down);
		}
		
		// The listener is set again on every bind because it captures this position's item;
		// toggling is_open and refreshing redraws the row open or closed.
		holder.open_status.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				item.is_open=!item.is_open;
				notifyDataSetChanged();
			}
		});
		
		return convertView;
	}
	
	//塞各个状态item
	private void addItemView(LinearLayout cash_open_liear,final CashItem item){
		// Each status entry becomes one timeline view, in list order. An entry with status_id -2
		// gets the detail card; every other entry gets the short step layout.
		for(int i=0;i<item.status_list.size();i++){
			final CashStatusItem status_item=item.status_list.get(i);
			View view_item=null;
			if(status_item.status_id==-2){
				view_item = View.inflate(fragment.getActivity(), R.layout.cash_status_2, null);
				TextView status_title = (TextView) view_item.findViewById(R.id.status_title);
				TextView user_name = (TextView) view_item.findViewById(R.id.user_name);
				TextView wed_time = (TextView) view_item.findViewById(R.id.wed_time);
				TextView sname = (TextView) view_item.findViewById(R.id.sname);
				TextView table_price = (TextView) view_item.findViewById(R.id.table_price);
				TextView table_num = (TextView) view_item.findViewById(R.id.table_num);
				TextView total_amount = (TextView) view_item.findViewById(R.id.total_amount);
				TextView cash_back = (TextView) view_item.findViewById(R.id.cash_back);
				TextView apply_time = (TextView) view_item.findViewById(R.id.apply_time);
				ImageView pic=(ImageView)view_item.findViewById(R.id.pic);
				
				status_title.setText(R.string.status_title);
				setSpanColor(user_name, R.string.user_name, item.user_name);
				setSpanColor(wed_time, R.string.wed_time, getFormatTime(item.wed_time, 5));
				setSpanColor(sname, R.string.sname, item.sname);
				setSpanColor(table_price, R.string.table_price, item.table_price+"元");
				setSpanColor(table_num, R.string.table_num, item.table_num+"桌");
				setSpanColor(total_amount, R.string.total_amount, item.total_amount+"元");
				setSpanColor(cash_back, R.string.cash_back, item.cash_back+"元");
				apply_time.setText(getFormatTime(item.apply_time, 10));
				imageLoader.displayImage(item.pic_url, pic, R.drawable.loading_img);
				// Copied into a final local so the click listener can use it.
				final String pic_url=item.pic_url;
				pic.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(fragment.getActivity(),LargePhotoActivity.class);
						intent.putExtra("KEY_URL_TYPE", LargePhotoActivity.URL_REMOTE);
						// The larger image is requested by swapping the "-250.jpg" suffix for
						// "-700.jpg"; a URL without that suffix is passed on unchanged.
						intent.putExtra("KEY_IMAGE_URL", pic_url.replace("-250.jpg", "-700.jpg"));
						fragment.startActivity(intent);
					}
				});
			}else{
				view_item = View.inflate(fragment.getActivity(), R.layout.cash_status_1, null);
				TextView status_title = (TextView) view_item.findViewById(R.id.status_title);
				TextView status_desc = (TextView) view_item.findViewById(R.id.status_desc);
				TextView status_time = (TextView) view_item.findViewById(R.id.status_time);
				TextView call_phone = (TextView) view_item.findViewById(R.id.call_phone);
				status_time.setText(getFormatTime(status_item.status_time, 10));
				call_phone.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						HotelUtils.callPhone(fragment.getActivity(), "4001234567");
					}
				});
				// Status ids -1 to 2 choose the title and description; ids 1 and 2 also hide the
				// call button, and id 2 hides the description.
				if(status_item.status_id==-1){
					status_title.setText(R.string.status_title_1);
					// An empty cause is replaced with "无" and written back into the entry, so
					// later binds see the stored value.
					if(TextUtils.isEmpty(status_item.cause))
						status_item.cause="无";
					status_desc.setText("原因："+status_item.cause);
				}else if(status_item.status_id==0){
					status_title.setText(R.string.status_title_2);
					status_desc.setText(R.string.status_desc_2);
				}else if(status_item.status_id==1){
					status_title.setText(R.string.status_title_3);
					status_desc.setText(R.string.status_desc_3);
					call_phone.setVisibility(View.GONE);
				}else if(status_item.status_id==2){
					status_title.setText(R.string.status_title_4);
					status_desc.setVisibility(View.GONE);
					call_phone.setVisibility(View.GONE);
				}
			}
			ImageView dot = (ImageView) view_item.findViewById(R.id.dot);
			// Only the first timeline entry hides its upper connector and takes a dot coloured by
			// the item's overall status; the rest get a gray dot.
			if(i==0){
				View line_top=view_item.findViewById(R.id.line_top);
				line_top.setVisibility(View.INVISIBLE);
				if(item.status==-1){
					dot.setImageResource(R.drawable.cash_status_red_circle);
				}else if(item.status==0){
					dot.setImageResource(R.drawable.cash_status_orange_circle);
				}else if(item.status==1){
					dot.setImageResource(R.drawable.cash_status_blue_circle);
				}else if(item.status==2){
					dot.setImageResource(R.drawable.cash_status_green_circle);
				}
			}else{
				dot.setImageResource(R.drawable.cash_status_gray_circle);
			}
			// Each timeline view fills the panel's width and wraps its height.
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			cash_open_liear.addView(view_item, params);
		}
	}
	//变个颜色
	private void setSpanColor(TextView textView,int res_id,String text){
		// Puts the value in place of "X" and colours the last text.length() characters, which
		// assumes the placeholder ends the template. Example: template "Name: X" with text "Li"
		// gives "Name: Li", length 8, so the span runs from 6 to 8.
		String showStr=fragment.getString(res_id).replace("X", text);
		int start=showStr.length()-text.length();
		int end=showStr.length();
		SpannableString textSpan=new SpannableString(showStr);
		int text_gray_2 = fragment.getResources().getColor(R.color.text_gray_2);
		// With EXCLUSIVE_INCLUSIVE, text added right after the value would also take the colour.
		textSpan.setSpan(new ForegroundColorSpan(text_gray_2), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		textView.setText(textSpan);
	}

	// type5: 2014年11月11日 type10: 2014年11月11日  11:11:11
	private String getFormatTime(long time, int format_type) {
		// Any format_type other than 10 gives the date-only pattern, so 5 and unknown types format
		// the same way.
		String date_style = "yyyy年MM月dd日";
		if (format_type == 10) {
			date_style = "yyyy年MM月dd日  HH:mm:ss";
		} else if (format_type == 5) {
			date_style = "yyyy年MM月dd日";
		}
		SimpleDateFormat format = new SimpleDateFormat(date_style);
		// The long is treated as epoch milliseconds and formatted in the device's default time
		// zone.
		return format.format(time);
	}

	/**
	 * Holds one row's looked-up views so getView skips repeated findViewById calls on recycled
	 * rows.
	 */
	private class ViewHolder {
		TextView status;
		TextView total_monty;
		TextView apply_date;
		LinearLayout view_bg;
		View line;
		View open_status;
		LinearLayout cash_open_view;
		ImageView arrow_down;
	}

}
