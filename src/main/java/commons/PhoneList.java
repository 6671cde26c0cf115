/*
 * Shows a contact picker: it loads contacts from ContactsInfor on a background thread, hands the
 * list to the UI thread through mHandler and shows it in a ListView through ListAdapter. The
 * "select_type" extra sets the mode. In single mode, tapping a row returns that item as JSON under
 * "phone_item". In multiple mode, taps toggle rows in checkedList, and a menu button returns them
 * all. Both modes finish with RESULT_OK, and mSelectedType, checkedList and titleStr are shared
 * between the activity and the adapter.
 */
package commons;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import bean.PhoneItem;

import com.google.gson.Gson;

import java.util.ArrayList;

import xlk.hotel.helper.beijing.R;

public class PhoneList extends BaseActivity{

	private ListView mListView;

	private ListAdapter mAdapter;

	private Gson gson = new Gson();

	/**
	 * Read from the "select_type" extra, with -1 when it is absent; -1 matches neither mode, so
	 * rows show checkboxes but taps do nothing and no finish menu is added.
	 */
	private int mSelectedType;

	/**
	 * Starts empty, so getCount is 0 until the handler swaps in the loaded list.
	 */
	private ArrayList<PhoneItem> mContactsList = new ArrayList<PhoneItem>();

	/**
	 * Keeps checked items in tap order; contains and remove depend on PhoneItem's equals.
	 */
	private ArrayList<PhoneItem> checkedList = new ArrayList<PhoneItem>();

	/**
	 * The base title; the "title" extra replaces it, and the multiple-mode count is appended to
	 * it.
	 */
	private String titleStr = "选择联系人";

	/**
	 * Bound to the thread that creates the activity, so the list and views are only touched on the
	 * UI thread after the background load posts message SUCCESS.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Value.SUCCESS) {
				mContactsList = (ArrayList<PhoneItem>) msg.obj;
				if (mContactsList.size() > 0) {
					removeProgress();
				} else {
					showEmptyView("没有联系人~~");
				}
				// The adapter reads mContactsList directly, so it must be told the reference was
				// replaced.
				mAdapter.notifyDataSetChanged();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.common_list);
		mSelectedType = getIntent().getIntExtra("select_type", -1);
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			titleStr = title;
		}
		setTitle(titleStr);
		mListView = (ListView) findViewById(R.id.list_view);
		mListView.setFastScrollEnabled(true);
		mAdapter = new ListAdapter(this);
		mListView.setAdapter(mAdapter);
		// The finish button exists only in multiple mode; single mode returns on the first tap.
		if (mSelectedType == Constants.PHONE_LIST_SELECT_MULTIPLE) {
			addMenu(R.drawable.finish_icon, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (checkedList.size() <= 0) {
						Toast.makeText(PhoneList.this, "请选择联系人", Toast.LENGTH_SHORT).show();
					} else {
						Intent it = new Intent();
						// The result is the checked items serialized as a JSON array under
						// "phone_list", with RESULT_OK.
						it.putExtra("phone_list",gson.toJson(checkedList));
						setResult(RESULT_OK, it);
						finish();
					}
				}
			});
		}
		// Called after the adapter is attached, so notifyDataSetChanged in the handler always has
		// an adapter to update.
		getContactsList();
	}

	private void getContactsList() {
		// The progress view is removed only when the list is non-empty; otherwise it is replaced
		// by the empty view.
		showProgress();
		new Thread() {
			@Override
			public void run() {
				// The list goes to the UI thread with the message; the adapter sees an empty list
				// until the handler puts it in place.
				mHandler.obtainMessage(Value.SUCCESS, new ContactsInfor(PhoneList.this).getContact()).sendToTarget();
			}
		}.start();
	}

	/**
	 * Reads the outer activity's fields directly, so the handler's swap of mContactsList and every
	 * change to checkedList reach it without copying.
	 */
	private class ListAdapter extends BaseAdapter {
		private Context mContext;

		public ListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mContactsList.size();
		}

		@Override
		public PhoneItem getItem(int position) {
			return mContactsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they don't stay tied to one contact if the list
			// changes.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the view lookups cached in the tag, which avoids a findViewById
			// on every bind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.inv_contact_item, null);
				holder.item_title = (TextView) convertView.findViewById(R.id.inv_item_title);
				holder.item_content = (TextView) convertView.findViewById(R.id.inv_item_content);
				holder.item = (RelativeLayout) convertView.findViewById(R.id.item);
				holder.checkbox = (CheckBox) convertView.findViewById(R.id.inv_checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final PhoneItem contactsItem = mContactsList.get(position);
			if (mSelectedType == Constants.PHONE_LIST_SELECT_SINGLE) {
				holder.checkbox.setVisibility(View.GONE);
			} else {
				if (checkedList.contains(contactsItem)) {
					holder.checkbox.setChecked(true);
				} else {
					holder.checkbox.setChecked(false);
				}
			}
			holder.item_title.setText(contactsItem.getName());
			holder.item_content.setText(contactsItem.getPhoneNum());
			// The listener goes on the whole row, not the checkbox, and it is rebuilt on each bind
			// so it captures this position's item.
			holder.item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mSelectedType == Constants.PHONE_LIST_SELECT_SINGLE) {
						Intent it = new Intent();
						it.putExtra("phone_item",gson.toJson(contactsItem));
						setResult(RESULT_OK, it);
						finish();
					} else if (mSelectedType == Constants.PHONE_LIST_SELECT_MULTIPLE) {
						if (checkedList.contains(contactsItem)) {
							checkedList.remove(contactsItem);
						} else {
							checkedList.add(contactsItem);
						}
						// For example, with two items checked the title becomes titleStr + "(2)";
						// unchecking both restores the bare titleStr.
						if (checkedList.size() <= 0) {
							setTitle(titleStr);
						} else {
							setTitle(titleStr + "(" + checkedList.size() + ")");
						}
						// Rebinds the visible rows so their checkboxes follow checkedList.
						notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches one row's child views; item is stored as a plain View, although it is looked up as a
	 * RelativeLayout.
	 */
	public class ViewHolder {
		public TextView item_title, item_content;
		public View item;
		public CheckBox checkbox;
	}
}
