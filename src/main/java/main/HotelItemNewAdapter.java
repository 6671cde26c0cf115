/*
 * Binds a list of HotelItemNew entries to list rows, each showing hotel name, level, district,
 * distance and a nested column of lobby views. getView reuses rows through a ViewHolder, then
 * empties and refills the lobby container. When the hotel's is_open flag is set it shows every
 * lobby; otherwise it shows at most two, plus an "others" row whose click sets is_open and redraws
 * the list. addLobbyItem builds each lobby view and styles its price and table count through
 * setTableMoney and setTableNum. Tapping the hotel header or a lobby records a Tongji event and
 * opens the matching detail activity with ids passed as extras.
 */
package main;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.HotelItemNew;
import bean.LobbyItem;

import commons.ImageLoader;
import commons.MyLog;
import commons.SystemUtils;
import commons.Tongji;

import java.util.ArrayList;

import scheduledetails.BallRoomActivity;
import scheduledetails.HotelDetailActivity;

import xlk.hotel.helper.beijing.R;

public class HotelItemNewAdapter extends BaseAdapter {

	/**
	 * setList copies entries into this list, so it does not keep the caller's list, while getList
	 * hands out this list itself, and changes made through it are not followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<HotelItemNew> mHotelList = new ArrayList<HotelItemNew>();
	private Activity mActivity;
	private ImageLoader mImgLoader;

	public HotelItemNewAdapter(Activity pActivity) {
		mActivity = pActivity;
		mImgLoader = ImageLoader.getInstance(mActivity);
	}

	public void setList(ArrayList<HotelItemNew> pList) {
		mHotelList.clear();
		mHotelList.addAll(pList);
		notifyDataSetChanged();
	}

	public ArrayList<HotelItemNew> getList() {
		return mHotelList;
	}

	@Override
	public int getCount() {
		return mHotelList.size();
	}

	@Override
	public Object getItem(int position) {
		return mHotelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not tied to a hotel and change whenever
		// setList reorders the data.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.view_hotel_list_item,
					null);
			holder.tvHotelName = (TextView) convertView
					.findViewById(R.id.tv_hotel_name);
			holder.tvHotelLevel = (TextView) convertView
					.findViewById(R.id.tv_hotel_level);
			holder.tvHotelDistric = (TextView) convertView
					.findViewById(R.id.tv_hotel_distric);
			holder.tvHotelDistance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			holder.layoutBallRoom = (LinearLayout) convertView
					.findViewById(R.id.layout_ball_room);
			holder.layoutHotelInfo = (RelativeLayout) convertView
					.findViewById(R.id.layout_detail);
			holder.line=convertView.findViewById(R.id.line);
			holder.layout_others=convertView.findViewById(R.id.layout_others);
			holder.tv_others=(TextView)convertView.findViewById(R.id.tv_others);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final HotelItemNew hotel = mHotelList.get(position);
		holder.tvHotelName.setText(hotel.sname);
		holder.tvHotelLevel.setText(hotel.level);
		holder.tvHotelDistric.setText(hotel.city_detail);
		setMiles(holder.tvHotelDistance, hotel);
		// A recycled row still holds the lobby views of the hotel it showed before, so they are
		// removed here; without this, lobbies from earlier hotels would pile up under the current
		// one.
		holder.layoutBallRoom.removeAllViews();
		
		
		// An expanded hotel lists all its lobbies and hides both the "others" row and its divider
		// line.
		if(hotel.is_open){
			holder.layout_others.setVisibility(View.GONE);
			holder.line.setVisibility(View.GONE);
			for (int i=0 ;i<hotel.LobbyList.size();i++) {
				addLobbyItem(holder.layoutBallRoom, hotel.LobbyList.get(i));
			}
		}else{
			// When collapsed with more than two lobbies, the first two are shown and the X in the
			// string is replaced by the hidden count, e.g. 5 lobbies gives 2 shown and X replaced
			// by 3.
			if(hotel.LobbyList!=null&&hotel.LobbyList.size()>2){
				String other=mActivity.getString(R.string.look_other_lobby);
				other=other.replace("X", (hotel.LobbyList.size()-2)+"");
				holder.tv_others.setText(other);
				holder.layout_others.setVisibility(View.VISIBLE);
				holder.line.setVisibility(View.VISIBLE);
				for (int i=0 ;i<2;i++) {
					addLobbyItem(holder.layoutBallRoom, hotel.LobbyList.get(i));
				}
			}else if(hotel.LobbyList!=null&&hotel.LobbyList.size()>0&&hotel.LobbyList.size()<=2){
				holder.layout_others.setVisibility(View.GONE);
				holder.line.setVisibility(View.GONE);
				for (int i=0 ;i<hotel.LobbyList.size();i++) {
					addLobbyItem(holder.layoutBallRoom, hotel.LobbyList.get(i));
				}
			}else{
				// A null or empty lobby list shows no lobbies and hides the "others" row and line.
				holder.layout_others.setVisibility(View.GONE);
				holder.line.setVisibility(View.GONE);
			}	
		}

		// Listeners are set on every bind because the holder is reused; each one captures the
		// final hotel of this position, so a click always refers to the hotel currently shown.
		holder.layoutHotelInfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tongji.sr_01_04_01_01(mActivity);
				Intent intent = new Intent(mActivity, HotelDetailActivity.class);
				intent.putExtra("KEY_SID", hotel.sid);
				intent.putExtra("KEY_SNAME", hotel.sname);
				mActivity.startActivity(intent);
			}
		});
		
		// The flag is stored on the data object, so the expansion survives row recycling; nothing
		// in this adapter sets it back to false.
		holder.layout_others.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hotel.is_open=true;
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	/**
	 * Holds the views found once at inflation, so later binds skip findViewById.
	 */
	private class ViewHolder {
		public TextView tvHotelName;
		public TextView tvHotelLevel;
		public TextView tvHotelDistric;
		public TextView tvHotelDistance;
		public LinearLayout layoutBallRoom;
		public TextView tv_others;
		public RelativeLayout layoutHotelInfo;
		public View line;
		public View layout_others;
	}

	/**
	 * 修改订多少桌的样式为 1桌
	 */
	private void setTableNum(TextView textView, LobbyItem item) {
		// max_capacity 2 gives the unit 人, and 1 or any other value gives 桌. Only the max_number
		// part is grey and resized, e.g. max_number "20" with capacity 2 gives "20人" with the span
		// over indexes 0 to 2, and the unit keeps the TextView's own style.
		String showStr = "";
		// 如果是按桌点，修改样式
		if (item.max_capacity == 1) {
			showStr = "桌";
		} else if (item.max_capacity == 2) {
			showStr = "人";
		} else {
			showStr = "桌";// 默认 桌
		}
		showStr = item.max_number + showStr;
		int start = 0;
		int end = item.max_number.length();

		SpannableString textSpan = new SpannableString(showStr);// 需要显示的字符串
		// 设置特定位置字体颜色
		int gray_color = mActivity.getResources().getColor(R.color.text_gray_2);
		textSpan.setSpan(new ForegroundColorSpan(gray_color), start, end,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		// 设置大小
		int text_size = (int) mActivity.getResources().getDimension(
				R.dimen.ur_text_size_4_5);
		textSpan.setSpan(new AbsoluteSizeSpan(text_size), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(textSpan);
	}
	
	private void setTableMoney(TextView textView, LobbyItem item) {
		// The price "0-0" or "0" is shown as ¥面议; otherwise the raw price follows ¥. E.g.
		// "3000-5000" gives "¥3000-5000/桌", whose first 10 characters are red and resized while
		// "/桌" stays plain.
		String textStr = "";
		String showStr = "/桌";
		// 如果价格是0-0 或者 0，修改为面议
		if (item.ldesk_price.equals("0-0") || item.ldesk_price.equals("0")) {
			textStr = "¥" + "面议";
		} else {
			textStr = "¥" + item.ldesk_price;
		}
		showStr = textStr + showStr;
		int start = 0;
		int end = textStr.length();

		SpannableString textSpan = new SpannableString(showStr);// 需要显示的字符串
		// 设置特定位置字体颜色
		int red_color = mActivity.getResources().getColor(R.color.text_red);
		textSpan.setSpan(new ForegroundColorSpan(red_color), start, end,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		// 设置大小
		int text_size = (int) mActivity.getResources().getDimension(
				R.dimen.ur_text_size_6);
		textSpan.setSpan(new AbsoluteSizeSpan(text_size), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(textSpan);
	}

	/**
	 * At 1000 or more the distance is divided by 1000 and passed with 1 to SystemUtils.siSheWuRu,
	 * then shown with km, e.g. 2345 passes 2.345. Below that the raw value gets m, e.g. 850 gives
	 * "850m".
	 */
	private void setMiles(TextView textView, HotelItemNew item) {
		if (item.distance >= 1000) {
			// 保留一位小数
			double distance = SystemUtils.siSheWuRu(item.distance * 1.0f
					/ 1000, 1);
			textView.setText(distance + "km");
		} else {
			textView.setText(item.distance + "m");
		}
		// 距离不大于0时隐藏
		if (item.distance > 0) {
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	/**
	 * A fresh lobby view is inflated on every call, so each bind of a row rebuilds its lobbies.
	 */
	private void addLobbyItem(LinearLayout linear, final LobbyItem pLobby) {
		View lobbyView = View.inflate(mActivity,
				R.layout.view_hotel_ball_room, null);

		TextView tvBallRoomName = (TextView) lobbyView
				.findViewById(R.id.tv_ball_room_name);
		TextView tvTablePrice = (TextView) lobbyView
				.findViewById(R.id.tv_table_price);
		TextView tvTableNum = (TextView) lobbyView
				.findViewById(R.id.tv_table_num);
		TextView tv_ball_room_info = (TextView) lobbyView
				.findViewById(R.id.tv_ball_room_info);
		ImageView ivBallRoomImg = (ImageView) lobbyView
				.findViewById(R.id.iv_ball_room_img);
		
		// The placeholder drawable is shown until the loader supplies the lobby image.
		mImgLoader.displayImage(pLobby.limg, ivBallRoomImg,
				R.drawable.loading_img);
		tvBallRoomName.setText(pLobby.lname);
		setTableMoney(tvTablePrice,pLobby);
		setTableNum(tvTableNum,pLobby);
		tv_ball_room_info.setText(pLobby.ltype_area_high);
		lobbyView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens BallRoomActivity with the lobby id and name under KEY_GID and KEY_GNAME.
				Tongji.sr_01_05_02_01(mActivity);
				MyLog.v("tag_5", "pLobby.limg = "+pLobby.limg);
				Intent intent = new Intent(mActivity, BallRoomActivity.class);
				intent.putExtra("KEY_GID", pLobby.lid);
				intent.putExtra("KEY_GNAME", pLobby.lname);
				mActivity.startActivity(intent);
			}
		});
		linear.addView(lobbyView);
	}

}
