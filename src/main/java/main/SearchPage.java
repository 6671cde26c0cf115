/*
 * Runs the search entry page, which offers keyword suggestions while the user types and hands a
 * chosen keyword on to MainActivity. Each text change stores the text in inputing_word and calls
 * getKeywordTips, which requests suggestions on a background thread and posts them to handler on
 * the main thread. The handler keeps a reply only if its keyword still equals inputing_word, so
 * late replies for older text are dropped. The button and the keyboard search action both go to
 * startSearchPage, which either cancels or starts the search.
 */
package main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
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

public class SearchPage extends BaseActivity {
	private View delete_text;
	private EditText search_edit;
	private TextView search_btn;
	/**
	 * Holds the text last seen in the edit box. It is null until a keyword is passed in or typed,
	 * and empty after clearing. While it is null, every reply is accepted.
	 */
	private String inputing_word;
	private KeyWordAdapter adapter;
	private ListView list_view;
	/**
	 * Holds the last accepted suggestion list, the one given to the adapter.
	 */
	private ArrayList<HotelItem> tempHotelList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.search_page);
		setTitleVisibility(View.GONE);
		search_edit = findViewById(R.id.search_edit);
		search_btn = findViewById(R.id.search_btn);
		delete_text = findViewById(R.id.delete_text);
		list_view = findViewById(R.id.list_view);
		adapter = new KeyWordAdapter(this);
		String keyword = getIntent().getStringExtra("keyword");
		if (!TextUtils.isEmpty(keyword)) {
			search_edit.setText(keyword);
			// Puts the cursor after the passed-in keyword.
			search_edit.setSelection(keyword.length());
			search_btn.setText(R.string.search);
			delete_text.setVisibility(View.VISIBLE);
			inputing_word = keyword;
			// The TextWatcher is only added further down, so the setText above fires no change
			// event. That is why inputing_word is set and the first fetch is started by hand here.
			getKeywordTips(keyword);
		} else {
			search_btn.setText(R.string.cancel);
			delete_text.setVisibility(View.INVISIBLE);
		}
		View return_red_image = findViewById(R.id.return_red_image);
		return_red_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		delete_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Tongji.ss_04_02_02_01(SearchPage.this);
				search_edit.setText("");
				adapter.getList().clear();
				adapter.notifyDataSetInvalidated();
			}
		});
		search_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = search_edit.getText().toString().trim();
				startSearchPage(keyword);
			}
		});

		search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String keyword = search_edit.getText().toString().trim();
					startSearchPage(keyword);
				}
				// Returns true for every action id, so the edit box consumes all editor actions,
				// not just search.
				return true;
			}
		});

		search_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text makes the button read Cancel, which matches startSearchPage closing
				// the page on an empty keyword.
				if (TextUtils.isEmpty(s)) {
					inputing_word = ""; // a reply still on its way is for text no longer there
					search_btn.setText(R.string.cancel);
					delete_text.setVisibility(View.INVISIBLE);
					adapter.getList().clear();
					adapter.notifyDataSetInvalidated();
				} else {
					search_btn.setText(R.string.search);
					inputing_word = s.toString();
					delete_text.setVisibility(View.VISIBLE);
					getKeywordTips(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				Tongji.ss_04_02_01_03(SearchPage.this);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives after the page started finishing is ignored.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case Value.SUCCESS:
				// Checked here, on the thread that writes inputing_word, so a reply for text typed
				// past is dropped however late it was parsed.
				Pair<String, ArrayList<HotelItem>> reply = (Pair<String, ArrayList<HotelItem>>) msg.obj;
				// For example, the user types "ab" and then "abc". The reply for "ab" arrives
				// while inputing_word is "abc", so it is skipped. If inputing_word is null, the
				// reply is kept.
				if (inputing_word != null && !inputing_word.equals(reply.first)) {
					break;
				}
				tempHotelList = reply.second;
				adapter.setList(tempHotelList);
				// The adapter is attached when the first list arrives. Later lists only refresh
				// it.
				if (list_view.getAdapter() == null) {
					list_view.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	/**
	 * Each call runs one network request on its own thread. Results reach the UI only through
	 * handler message SUCCESS, which carries the keyword and its list.
	 */
	private void getKeywordTips(final String keyword) {
		new Thread() {
			@Override
			public void run() {
				Gson gson = new Gson();
				HashMap<String, String> map = new HashMap<String, String>();
				BdLocalItem local_item = BizData.getBdLocalItem(SearchPage.this);
				map.put("city_code", Value.CITY_CODE_BJ);
				// The city_code key is always sent. The city_detail_code key is added only when a
				// stored location item exists and has a non-empty detail code.
				if (local_item != null && !TextUtils.isEmpty(local_item.city_detail_code)) {
					map.put("city_detail_code", local_item.city_detail_code);
				}
				map.put("keyword", keyword);
				String jsonStr = gson.toJson(map);
				String result = HttpWork.getInstance(SearchPage.this).inputKeywordTips(jsonStr);
				// Skips parsing when the text has already moved on. The handler checks again
				// because typing can continue while this thread parses.
				if (result != null && (inputing_word == null || inputing_word.equals(keyword))) {
					String type = SystemUtils.ParseJson(result, "type");
					// Only a reply of type "2" posts a list. A null result or any other type posts
					// nothing, so the shown suggestions stay as they were.
					if (type.equals("2")) {
						String listStr = SystemUtils.ParseJson(result, "list");
						ArrayList<HotelItem> list = gson.fromJson(listStr, new TypeToken<ArrayList<HotelItem>>() {
						}.getType());
						handler.obtainMessage(Value.SUCCESS, Pair.create(keyword, list)).sendToTarget();
					}
				}
			}
		}.start();
	}

	/**
	 * An empty keyword closes the page as a cancel. Otherwise MainActivity is started with type
	 * SEARCH and the keyword, and this page closes.
	 */
	public void startSearchPage(String keyword) {
		if (TextUtils.isEmpty(keyword)) {
			Tongji.ss_04_02_04_01(this);
			finish();
		} else {
			Tongji.ss_04_02_03_01(this);
			Intent intent = new Intent();
			intent.setClass(SearchPage.this, MainActivity.class);
			intent.putExtra("type", Value.SEARCH);
			intent.putExtra("keyword", keyword);
			startActivity(intent);
			// A caller that opened this page with type SEARCH gets result code START_SEARCH with the same
			// intent that carries the keyword. Other callers get no result set here.
			if (getIntent().getIntExtra("type", -1) == Value.SEARCH) {
				setResult(Value.START_SEARCH, intent);
			}
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Records an event through Tongji as the page is destroyed.
		Tongji.ss_04_01_01_01(this);
	}

}
