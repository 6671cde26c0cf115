/*
 * Lets the user type a hotel name and lists matching hotels while typing. Each non-empty edit
 * stores the text in inputing_word and starts a thread that sends the city code, an optional
 * district code from the stored location, and the keyword as JSON to the keyword-tips request. A
 * reply whose type is "2" has its list parsed and posted to the main-thread handler paired with
 * its keyword, and the handler shows it only if that keyword is still the current one. Clearing
 * the box or pressing delete empties the list, and a "keyword" extra prefills the box and starts a
 * lookup.
 */
package userInfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import base.BaseActivity;

import bean.BdLocalItem;
import bean.HotelItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import commons.BizData;
import commons.SystemUtils;
import commons.Tongji;
import commons.Value;

import java.util.ArrayList;
import java.util.HashMap;

import network.HttpWork;

import xlk.hotel.helper.beijing.R;

/**
 * <code>SelectHotelActivity.java</code>
 * <p>
 * 输入选择酒店的Activity
 */
public class SelectHotelActivity extends BaseActivity {

	private EditText search_edit;
	private TextView tvSearch;
	private View delete_text;
	private ListView list_view;
	private HotelKeywordAdapter mAdapter;
	private ArrayList<HotelItem> tempHotelList;
	/**
	 * Latest text the user typed: written on the main thread, read by worker threads and the
	 * handler to drop stale replies; null before any text, which lets every reply through, and
	 * empty after clearing, which drops them all.
	 */
	private String inputing_word;

	/**
	 * This handler runs on the main thread. It applies the list that the background thread sent
	 * with the keyword it was looked up for.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies arriving after finish() are discarded so views of a closing screen are not
			// touched.
			if (SelectHotelActivity.this.isFinishing())
				return;
			switch (msg.what) {
			case Value.SUCCESS:
				// Checked here, on the thread that writes inputing_word, so a reply for a keyword
				// already replaced is dropped however late it was parsed.
				Pair<String, ArrayList<HotelItem>> reply = (Pair<String, ArrayList<HotelItem>>) msg.obj;
				if (inputing_word != null && !inputing_word.equals(reply.first))
					break;
				tempHotelList = reply.second;
				mAdapter.setList(tempHotelList);
				// The adapter is attached on the first reply, so the list has none before any
				// result; later replies only notify.
				if (list_view.getAdapter() == null)
					list_view.setAdapter(mAdapter);
				else
					mAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the soft keyboard whenever the screen loses focus.
		SystemUtils.hideInput(SelectHotelActivity.this, search_edit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.search_page);
		setTitleVisibility(View.GONE);
		
		tvSearch = (TextView) findViewById(R.id.search_btn);
		tvSearch.setVisibility(View.INVISIBLE);
		search_edit = (EditText) findViewById(R.id.search_edit);
		search_edit.setHint(getResources().getString(R.string.select_hotel_hint));
		delete_text = findViewById(R.id.delete_text);
		list_view = (ListView) findViewById(R.id.list_view);
		mAdapter = new HotelKeywordAdapter(this);

		String keyword = getIntent().getStringExtra("keyword");
		if (!TextUtils.isEmpty(keyword)) {
			search_edit.setText(keyword);
			search_edit.setSelection(keyword.length());
			delete_text.setVisibility(View.VISIBLE);
			// Set before the lookup so the reply's keyword matches and is shown.
			inputing_word = keyword;
			getKeywordTips(keyword);
		} else
			delete_text.setVisibility(View.INVISIBLE);

		View return_red_image = findViewById(R.id.return_red_image);
		return_red_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectHotelActivity.this.finish();
			}
		});

		delete_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying the text fires the watcher's empty branch, which also resets
				// inputing_word so replies still in flight are dropped.
				search_edit.setText("");
				mAdapter.getList().clear();
				mAdapter.notifyDataSetInvalidated();
			}
		});

		search_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start,
					int before, int count) {

				if (TextUtils.isEmpty(text)) {
					inputing_word = ""; // a reply still on its way is for text no longer there
					delete_text.setVisibility(View.INVISIBLE);
					mAdapter.getList().clear();
					mAdapter.notifyDataSetInvalidated();
				} else {
					inputing_word = text.toString();
					delete_text.setVisibility(View.VISIBLE);
					getKeywordTips(text.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * One thread per call, so fast typing starts several lookups that may finish out of order:
	 * typing "a" then "ab" and getting the "a" reply last, inputing_word is "ab", so that reply is
	 * dropped. A null result posts nothing.
	 */
	private void getKeywordTips(final String keyword) {
		new Thread() {
			@Override
			public void run() {

				Gson gson = new Gson();
				HashMap<String, String> map = new HashMap<String, String>();
				BdLocalItem local_item = BizData
						.getBdLocalItem(SelectHotelActivity.this);
				// The city is always the Beijing code; the district code is added only when a
				// stored location with a non-empty detail code exists.
				map.put("city_code", Value.CITY_CODE_BJ);
				if (local_item != null
						&& !TextUtils.isEmpty(local_item.city_detail_code))
					map.put("city_detail_code", local_item.city_detail_code);
				map.put("keyword", keyword);
				String jsonStr = gson.toJson(map);

				String result = HttpWork.getInstance(SelectHotelActivity.this)
						.inputKeywordTips(jsonStr);
				if (result == null)
					return;
				// ignore results for a keyword the user has already replaced
				if (inputing_word != null && !inputing_word.equals(keyword))
					return;

				// Only a reply whose type field is "2" is parsed; any other type sends nothing to
				// the handler.
				if (SystemUtils.ParseJson(result, "type").equals("2")) {
					String listStr = SystemUtils.ParseJson(result, "list");
					ArrayList<HotelItem> list = gson.fromJson(listStr,
							new TypeToken<ArrayList<HotelItem>>() {
							}.getType());
					handler.obtainMessage(Value.SUCCESS, Pair.create(keyword, list)).sendToTarget();
				}
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs the Tongji call once the base teardown has finished.
		Tongji.ss_04_01_01_01(SelectHotelActivity.this);
	}
}
