/*
 * Binds a list of favourite hotels to list rows and lets the user open a hotel, call it or cancel
 * the favourite. Rows are built once with a view holder and rebound on reuse, and spans style the
 * price and capacity text. A cancel goes through a confirm dialog and then a worker-thread
 * request. Its reply returns to handler on the main thread, which removes the row and refreshes
 * the list. current_hotel_item is set on each tap and captured when the request starts.
 */
package userInfo;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bean.FavoriteHotelItem;

import com.google.gson.Gson;

import commons.ImageLoader;
import commons.PreferencesData;
import commons.SystemUtils;
import commons.Value;

import control.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;

import network.HttpWork;

import scheduledetails.HotelDetailActivity;

import xlk.hotel.helper.beijing.R;

public class FavoriteHotelAdapter extends BaseAdapter {
	private FavoriteHotelItem current_hotel_item;
	private ArrayList<FavoriteHotelItem> HotelList = new ArrayList<FavoriteHotelItem>();
	private Fragment fragment;
	private Resources resources;
	private ImageLoader imageLoader;

	public FavoriteHotelAdapter(Fragment frag) {
		fragment = frag;
		resources = fragment.getResources();
		imageLoader = ImageLoader.getInstance(frag.getActivity());
	}

	/**
	 * Copies the entries into the adapter's own list and then empties the caller's list, so the
	 * caller holds nothing afterwards. The caller still has to attach or notify the adapter.
	 */
	public void setHotelList(ArrayList<FavoriteHotelItem> list) {
		HotelList.clear();
		HotelList.addAll(list);
		list.clear();
	}

	@Override
	public int getCount() {
		return HotelList.size();
	}

	@Override
	public Object getItem(int position) {
		return HotelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(fragment.getActivity(), R.layout.favorite_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.table_price = (TextView) convertView.findViewById(R.id.table_price);
			holder.table_num = (TextView) convertView.findViewById(R.id.table_num);
			holder.table_desc = (TextView) convertView.findViewById(R.id.table_desc);
			holder.favorite = (TextView) convertView.findViewById(R.id.favorite);
			holder.call_tel = (TextView) convertView.findViewById(R.id.call_tel);
			holder.layout_item = convertView.findViewById(R.id.layout_item);
			holder.top_line = convertView.findViewById(R.id.top_line);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The top line is set in both branches because a reused row view keeps its previous
		// visibility; only the first row shows it.
		if (position == 0) {
			holder.top_line.setVisibility(View.VISIBLE);
		} else {
			holder.top_line.setVisibility(View.GONE);
		}
		final FavoriteHotelItem item = HotelList.get(position);
		holder.name.setText(item.sname);
		imageLoader.displayImage(item.img, holder.img, R.drawable.loading_img);
		setTableMoney(holder.table_price, item.price);
		setHotelTableNum(holder.table_num, item.max_capacity, item.max_number);
		holder.table_desc.setText(item.level + "  " + item.area + getHallmumText(item.hallmum));
		// Listeners are set on every bind, not only on inflation, so a reused row acts on the item
		// it currently shows.
		holder.layout_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent _Intent = new Intent(fragment.getActivity(), HotelDetailActivity.class);
				_Intent.putExtra("KEY_SID", item.sid);
				_Intent.putExtra("KEY_SNAME", item.sname);
				fragment.startActivity(_Intent);
			}
		});

		holder.favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Remembers which row to remove when the cancel succeeds; the confirmed request
				// carries it on to its reply, so a tap on another row cannot take its place.
				current_hotel_item = item;
				cancelFavoriteDialog(item.sid, null);
			}
		});
		holder.call_tel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemUtils.callPhone(fragment.getActivity(), item.tel);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView name, table_price, table_num, table_desc, call_tel, favorite;
		View layout_item, top_line;
		ImageView img;
	}

	/**
	 * Type 1 uses the per-table template, and any other type uses the per-person one. Both
	 * templates have two characters before "X", so the grey span starts at 2. For example, a
	 * table_num of "30" gives "最大30桌" with the span from 2 to 4.
	 */
	private void setHotelTableNum(TextView textView, int type, String table_num) {
		String showStr;
		if (type == 1) {
			showStr = "最大X桌";
		} else {
			showStr = "最多X人";
		}
		showStr = showStr.replace("X", table_num);
		int start = 2;
		int end = start + table_num.length();
		SpannableString textSpan = new SpannableString(showStr);
		int text_gray_2 = resources.getColor(R.color.text_gray_2);
		ForegroundColorSpan num_span = new ForegroundColorSpan(text_gray_2);
		textSpan.setSpan(num_span, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		textView.setText(textSpan);
	}

	private void setTableMoney(TextView textView, String price) {
		String showStr = "/桌";
		String textStr;
		// "0-0" shows a negotiable price instead of a range. For "3000-5000" the text is
		// "¥3000-5000/桌", and the red, larger span covers the first 10 characters, leaving "/桌"
		// plain.
		if (price.equals("0-0")) {
			textStr = "¥面议";
		} else {
			textStr = "¥" + price;
		}
		showStr = textStr + showStr;
		int start = 0;
		int end = textStr.length();
		SpannableString textSpan = new SpannableString(showStr);
		int red_color = resources.getColor(R.color.text_red);
		ForegroundColorSpan price_span = new ForegroundColorSpan(red_color);
		textSpan.setSpan(price_span, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		// getDimension returns a float in pixels, and the cast truncates it.
		int text_size = (int) resources.getDimension(R.dimen.ur_text_size_6);
		AbsoluteSizeSpan size_span = new AbsoluteSizeSpan(text_size);
		textSpan.setSpan(size_span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(textSpan);

	}

	/**
	 * The dialog only confirms: nothing is sent until the right-hand button is pressed, and the
	 * left one just dismisses.
	 */
	private void cancelFavoriteDialog(final String sid, final String gid) {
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
				cancelFavorite(sid, gid);
				dialog.dismiss();
			}
		});
		dialog.setButtonLight(1);
		dialog.show();
	}

	/**
	 * Sends status "0" for this sid. The reply is reported by message code: NO_NET no response, SUCCESS
	 * type "2", otherwise CANCEL_FAIL.
	 */
	private void cancelFavorite(final String sid, final String gid) {
		// The item is read here on the main thread, before the worker starts, so the reply refers
		// to the row that was confirmed.
		final FavoriteHotelItem cancelled = current_hotel_item;
		new Thread() {
			public void run() {
				Gson gson = new Gson();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uid", PreferencesData.getUid(fragment.getActivity()));
				map.put("sid", sid);
				// From the favourite button, gid is null.
				map.put("gid", gid);
				map.put("status", "0");
				String jsonStr = gson.toJson(map);
				String result = HttpWork.getInstance(fragment.getActivity()).Favorit(jsonStr);
				if (result == null) {
					handler.sendEmptyMessage(Value.NO_NET);
				} else {
					String type = SystemUtils.ParseJson(result, "type");
					if (type.equals("2")) {
						// The cancelled item travels as the message object so the handler knows
						// which entry to remove.
						handler.obtainMessage(Value.SUCCESS, cancelled).sendToTarget();
					} else {
						handler.sendEmptyMessage(CANCEL_FAIL);
					}
				}
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply that comes after the page has left its screen is dropped.
			if (fragment.getActivity() == null) {
				return;
			}
			if (msg.what == Value.NO_NET) {
				Toast.makeText(fragment.getActivity(), R.string.oper_fail, Toast.LENGTH_SHORT).show();
			} else if (msg.what == Value.SUCCESS) {
				Toast.makeText(fragment.getActivity(), R.string.oper_success, Toast.LENGTH_SHORT).show();
				if (msg.obj != null) {
					// List.remove(Object) drops the first entry equal to the item; the list is
					// refreshed even when obj is null.
					HotelList.remove(msg.obj);
				}
				notifyDataSetChanged();
			} else if (msg.what == CANCEL_FAIL) {
				Toast.makeText(fragment.getActivity(), R.string.oper_fail, Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * This adapter's own code for a refused cancel, tested only after NO_NET and SUCCESS in the
	 * handler.
	 */
	private final int CANCEL_FAIL = 12;

	/**
	 * Zero or a negative count gives no text, while 3 gives "  共3厅"; the leading spaces separate
	 * it from the level and area.
	 */
	private String getHallmumText(int num) {
		if (num <= 0) {
			return "";
		} else {
			return "  共" + num + "厅";
		}
	}

}
