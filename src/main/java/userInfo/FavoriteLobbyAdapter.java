/*
 * Shows the user's favourite banquet halls as list rows; each row can open the hall's detail
 * screen, dial its phone number, or remove the hall from favourites. The owning fragment fills the
 * rows through setLobbyList, and getView binds each row, turning price and table counts into
 * styled text. Removing a favourite takes three steps: a confirmation dialog, a request on a
 * worker thread, and a reply to the Handler created with the adapter, which drops the row and
 * redraws the list. current_lobby_item carries the tapped row from the click to the request.
 */
package userInfo;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bean.FavoriteHotelItem;
import bean.FavoriteLobbyItem;

import com.google.gson.Gson;

import commons.ImageLoader;
import commons.PreferencesData;
import commons.SystemUtils;
import commons.Value;

import control.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;

import network.HttpWork;

import scheduledetails.BallRoomActivity;

import xlk.hotel.helper.beijing.R;

public class FavoriteLobbyAdapter extends BaseAdapter {
	
	private Fragment fragment;
	private ImageLoader imageLoader;
	private Resources resources;
	private ArrayList<FavoriteHotelItem> HotelList = new ArrayList<FavoriteHotelItem>();
	/**
	 * Holds the data for every row; getCount, getItem and getView all index into it by position,
	 * so it must change only together with a redraw of the list.
	 */
	private ArrayList<FavoriteLobbyItem> LobbyList = new ArrayList<FavoriteLobbyItem>();
	/**
	 * Set when a favourite button is tapped and read by cancelFavorite once the user confirms;
	 * each later tap overwrites it.
	 */
	private FavoriteLobbyItem current_lobby_item;
	private FavoriteHotelItem current_hotel_item;
	
	public FavoriteLobbyAdapter(Fragment frag) {
		this.fragment = frag;
		this.resources = fragment.getResources();
		imageLoader = ImageLoader.getInstance(fragment.getActivity());
	}
	
	/**
	 * Copies the entries and then empties the caller's list, so the caller's list no longer holds
	 * the data afterwards.
	 */
	public void setHotelList(ArrayList<FavoriteHotelItem> list){
		HotelList.clear();
		HotelList.addAll(list);
		list.clear();
	}
	
	/**
	 * Works like setHotelList: the caller's list is left empty. It does not notify the list, so
	 * the caller must attach the adapter or call notifyDataSetChanged for the rows to redraw.
	 */
	public void setLobbyList(ArrayList<FavoriteLobbyItem> list){
		LobbyList.clear();
		LobbyList.addAll(list);
		list.clear();
	}

	@Override
	public int getCount() {
		return LobbyList.size();
	}

	@Override
	public Object getItem(int position) {
		return LobbyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled. A new row inflates the layout once and keeps its child views in a
		// ViewHolder stored as the tag, and a reused row reads them back from the tag instead of
		// searching again.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(fragment.getActivity(),R.layout.favorite_item, null);
			
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.table_price = (TextView)convertView.findViewById(R.id.table_price);
			holder.table_num = (TextView)convertView.findViewById(R.id.table_num);
			holder.table_desc = (TextView)convertView.findViewById(R.id.table_desc);
			holder.favorite = (TextView)convertView.findViewById(R.id.favorite);
			holder.call_tel = (TextView)convertView.findViewById(R.id.call_tel);
			holder.layout_item = convertView.findViewById(R.id.layout_item);
			holder.top_line = convertView.findViewById(R.id.top_line);
			
			holder.img = (ImageView)convertView.findViewById(R.id.img);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The top divider shows only for position 0. It must be set back to GONE for other
		// positions because a view first used for row 0 can be recycled further down.
		if(0 == position){
			holder.top_line.setVisibility(View.VISIBLE);
		}else{
			holder.top_line.setVisibility(View.GONE);
		}
		
		final FavoriteLobbyItem item = LobbyList.get(position);
		holder.name.setText(item.gname);
		imageLoader.displayImage(item.img, holder.img,R.drawable.loading_img);
		setTableMoney(holder.table_price, item.gprice);
		setLobbyTableNum(holder.table_num,item.max_capacity,item.minimum,item.maxmum);
		// Example: level "L", area "300" and style "a,b" give "L  300a/b".
		holder.table_desc.setText(item.level+"  "+item.area+item.style.replace(",","/"));
		
		// Listeners are set again on every bind, so a recycled view always acts on the item it now
		// shows, not the one it was first built for.
		holder.layout_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent _Intent = new Intent(fragment.getActivity(), BallRoomActivity.class);
				_Intent.putExtra("KEY_GID", item.gid);
				_Intent.putExtra("KEY_GNAME", item.gname);
				fragment.startActivity(_Intent);
			}
		});
		
		holder.favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Remembered so the handler knows which row to drop once the server confirms; the
				// confirmed request carries it on to its reply.
				current_lobby_item = item;
				cancelFavoriteDialog(item.sid,item.gid);
			}
		});
		
		holder.call_tel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemUtils.callPhone(fragment.getActivity(),item.tel);
			}
		});
		return convertView;
	}
	
	private class ViewHolder {
		TextView name,table_price,table_num,table_desc,favorite,call_tel;
		View layout_item,top_line;
		ImageView img;
	}
	
	/**
	 * A type of 1 counts tables; any other value counts people. The two numbers replace X and Y
	 * and are tinted gray by position: the first starts at index 2, right after the two-character
	 * prefix, and the second ends one character before the closing unit. Example: min "5" and max
	 * "20" give "起订5桌  最大20桌" (11 characters), with spans over 2..3 ("5") and 8..10 ("20").
	 */
	private void setLobbyTableNum(TextView textView,int type,String min_table,String max_table){
		String showStr;
		if(1 == type){
			showStr = "起订X桌  最大Y桌";
		}else{
			showStr = "起订X人  最大Y人";
		}
		showStr = showStr.replace("X",min_table).replace("Y",max_table);
		SpannableString textSpan = new SpannableString(showStr);
		int start = 2;
		int end = start + min_table.length();
		int text_gray_2 = resources.getColor(R.color.text_gray_2);
		textSpan.setSpan(new ForegroundColorSpan(text_gray_2),start,end,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		start = showStr.length() - 1 - max_table.length();
		end = showStr.length() - 1;
		textSpan.setSpan(new ForegroundColorSpan(text_gray_2),start,end,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		textView.setText(textSpan);
	}
	
	/**
	 * The price "0-0" shows as negotiable; any other price is shown after the currency sign. Only
	 * the part before "/桌" is turned red and set to a larger absolute size, so the spans end at
	 * textStr.length(). Example: "3000-5000" gives "¥3000-5000/桌" with both spans over 0..10.
	 */
	private void setTableMoney(TextView textView,String price){
		String textStr;
		String showStr = "/桌";
		if(price.equals("0-0")){
			textStr = "¥面议";
		}else{
			textStr = "¥" + price;
		}
		
		showStr = textStr + showStr;
		int start = 0;
		int end = textStr.length();
		SpannableString textSpan = new SpannableString(showStr);
		int red_color = resources.getColor(R.color.text_red);
		textSpan.setSpan(new ForegroundColorSpan(red_color),start,end,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		int text_size = (int) resources.getDimension(R.dimen.ur_text_size_6);
		textSpan.setSpan(new AbsoluteSizeSpan(text_size),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(textSpan);
	}
	
	/**
	 * Only the right-hand OK button sends the request. The left button just closes the dialog and
	 * leaves current_lobby_item as it is.
	 */
	private void cancelFavoriteDialog(final String sid, final String gid){
		final MyDialog dialog = new MyDialog(fragment.getActivity());
		dialog.setTitle(R.string.notice);
		dialog.setMessage(R.string.cancel_favorite_notice);
		dialog.setLeftButton(resources.getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setRightButton(resources.getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelFavorite(sid,gid);
				dialog.dismiss();
			}
		});
		dialog.setButtonLight(1);
		dialog.show();
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// NO_NET means no response; SUCCESS means the server accepted the removal. Any other server
			// type sends nothing, so the user sees no feedback. A reply that comes after the page
			// has left its screen is dropped.
			if (fragment.getActivity() == null) {
				return;
			}
			if (msg.what == Value.NO_NET) {
				Toast.makeText(fragment.getActivity(), R.string.oper_fail, Toast.LENGTH_SHORT).show();
			} else if (msg.what == Value.SUCCESS) {
				Toast.makeText(fragment.getActivity(), R.string.oper_success, Toast.LENGTH_SHORT).show();
				if(null != current_hotel_item){
					HotelList.remove(current_hotel_item);
				}
				// List.remove(Object) matches by equals. If that row has already left the list,
				// nothing is removed and the list simply redraws.
				if(null != msg.obj){
					LobbyList.remove(msg.obj);
				}
				FavoriteLobbyAdapter.this.notifyDataSetChanged();
			}
		};
	};
	
	private void cancelFavorite(final String sid, final String gid){
		// Read here on the main thread before the worker starts, so a later tap that overwrites
		// current_lobby_item cannot change which row this request's reply removes.
		final FavoriteLobbyItem cancelled = current_lobby_item;
		new Thread(){
			@Override
			public void run() {
				Gson gson = new Gson();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uid", PreferencesData.getUid(fragment.getActivity()));
				map.put("sid", sid);
				map.put("gid", gid);
				map.put("status", "0");
				
				String jsonStr = gson.toJson(map);
				String result = HttpWork.getInstance(fragment.getActivity()).Favorit(jsonStr);
				// A null result is treated as no network. A reply whose type is "2" counts as
				// success and passes the captured row to the handler as msg.obj.
				if(null == result){
					handler.sendEmptyMessage(Value.NO_NET);
				}else{
					String type = SystemUtils.ParseJson(result, "type");
					if(type.equals("2")){
						handler.obtainMessage(Value.SUCCESS, cancelled).sendToTarget();
					}
				}
			}
		}.start();
	}
	
}
