/*
 * Loads the user's favourite hotels on a worker thread and shows them through
 * FavoriteHotelAdapter, or an empty, no-network or error view. getData replaces tempList and posts
 * a result code to handler, which runs on the main thread and hands the list to the adapter. The
 * load starts in onViewCreated because the handler needs mListView and the progress view to exist.
 */
package userInfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import base.BaseFragment;

import bean.FavoriteHotelItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import commons.MyLog;
import commons.PreferencesData;
import commons.SystemUtils;
import commons.Value;

import control.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;

import network.HttpWork;

import xlk.hotel.helper.beijing.R;

public class FavoriteHotelFrag extends BaseFragment {
	public LoadingView loadingView = null;
	private Gson gson = new Gson();
	private HttpWork httpWork;
	private ArrayList<FavoriteHotelItem> tempList = new ArrayList<FavoriteHotelItem>();
	private MyFavorites myFavorites;
	private ListView mListView;
	private FavoriteHotelAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a MyFavorites activity, or the cast throws ClassCastException.
		myFavorites = (MyFavorites) getActivity();
		httpWork = HttpWork.getInstance(myFavorites);
		mAdapter = new FavoriteHotelAdapter(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cash_log_frag_layout, container, false);
		mListView = (ListView) view.findViewById(R.id.list_view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		showProgress();
		getData();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Request type "1" selects the hotel favourites. The result codes are SUCCESS parsed, NO_NET no
	 * response, ERROR other type, and tempList is replaced before SUCCESS is sent.
	 */
	public void getData() {
		new Thread() {
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uid", PreferencesData.getUid(getActivity()));
				map.put("type", "1");
				String jsonStr = gson.toJson(map);
				String result = httpWork.getLike(jsonStr);
				MyLog.v("tag_5", "jsonStr = " + jsonStr);
				MyLog.v("tag_5", "result = " + result);
				if (result == null) {
					handler.sendEmptyMessage(Value.NO_NET);
				} else {
					String type = SystemUtils.ParseJson(result, "type");
					if (type.equals("2")) {
						String listStr = SystemUtils.ParseJson(result, "list");
						tempList = gson.fromJson(listStr, new TypeToken<ArrayList<FavoriteHotelItem>>() {
						}.getType());
						handler.sendEmptyMessage(Value.SUCCESS);
					} else {
						handler.sendEmptyMessage(Value.ERROR);
					}
				}
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply that comes after the page has left its screen is dropped.
			if (!isAdded()) {
				return;
			}
			if (msg.what == Value.SUCCESS) {
				if (tempList.size() > 0) {
					removeProgress();
					// setHotelList copies the entries and empties tempList, so tempList holds
					// nothing until the next load replaces it.
					mAdapter.setHotelList(tempList);
					// The adapter is attached on the first successful load only; later loads
					// refresh the one already attached.
					if (mListView.getAdapter() == null) {
						mListView.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
				} else {
					showEmptyView("暂无关注的酒店");
				}
			}
			// NO_NET shows both a toast and the no-network view; ERROR only puts the error text
			// into the empty view.
			if (msg.what == Value.NO_NET) {
				Toast.makeText(getActivity(), R.string.no_net, Toast.LENGTH_SHORT).show();
				showNoNetView();
			} else if (msg.what == Value.ERROR) {
				showEmptyView(getString(R.string.arg_error));
			}
		}
	};
}
