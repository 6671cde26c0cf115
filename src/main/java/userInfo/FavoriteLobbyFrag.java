/*
 * Loads the user's favourite banquet halls from the server and shows them in a list through
 * FavoriteLobbyAdapter. Once the view exists it shows a progress state and calls getData, which
 * asks the server on a worker thread and parses the reply into tempList. The worker then posts a
 * message code to the Handler, which on the main thread shows the list, an empty view, an error
 * view or a no-network view. tempList is what passes the data from one thread to the other.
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

import bean.FavoriteLobbyItem;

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

public class FavoriteLobbyFrag extends BaseFragment {
	
	public LoadingView loadingView = null;
	private HttpWork httpWork;
	private MyFavorites myFavorites;
	private FavoriteLobbyAdapter mAdapter;
	private ListView mListView;
	
	private Gson gson = new Gson();
	/**
	 * Replaced by the worker thread with the parsed list and read by the handler. setLobbyList
	 * empties it after copying, so its size means something only before that call.
	 */
	private ArrayList<FavoriteLobbyItem> tempList = new ArrayList<FavoriteLobbyItem>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myFavorites = (MyFavorites) getActivity();
		httpWork = HttpWork.getInstance(myFavorites);
		mAdapter = new FavoriteLobbyAdapter(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cash_log_frag_layout, container, false);
		mListView = (ListView)view.findViewById(R.id.list_view);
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
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A reply that comes after the page has left its screen is dropped.
			if (!isAdded()) {
				return;
			}
			if (msg.what == Value.SUCCESS) {
				// An empty parsed list shows the empty view with its message instead of the list;
				// the adapter is not touched.
				if(tempList.size() <= 0){
					showEmptyView("暂无关注的宴会厅");
					
				}else{
					removeProgress();
					mAdapter.setLobbyList(tempList);
					// The adapter is attached only on the first load. Later loads keep it attached
					// and just ask the list to redraw.
					if(null == mListView.getAdapter()){
						mListView.setAdapter(mAdapter);
					}else{
						mAdapter.notifyDataSetChanged();
					}
				}
			}
			
			if (msg.what == Value.NO_NET) {
				Toast.makeText(getActivity(), R.string.no_net, Toast.LENGTH_SHORT).show();
				showNoNetView();
			}else if(msg.what == Value.ERROR){
				showEmptyView(getString(R.string.arg_error));
			}
		};
	};
	
	public void getData() {
		new Thread() {
			@Override
			public void run() {
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uid", PreferencesData.getUid(getActivity()));
				map.put("type", "2");
				
				String jsonStr = gson.toJson(map);
				String result = httpWork.getLike(jsonStr);
				
				MyLog.v("tag_5", "jsonStr = " + jsonStr);
				MyLog.v("tag_5", "result = " + result);
				
				if(null == result){
					handler.sendEmptyMessage(Value.NO_NET);
				}else{
					// A non-null reply is judged by its "type" field. For "2", the "list" field is
					// parsed through a TypeToken into an ArrayList of FavoriteLobbyItem, replacing
					// tempList.
					String type = SystemUtils.ParseJson(result, "type");
					if(type.equals("2")){
						String listStr = SystemUtils.ParseJson(result, "list");
						tempList = gson.fromJson(listStr,new TypeToken<ArrayList<FavoriteLobbyItem>>() {}.getType());
						handler.sendEmptyMessage(Value.SUCCESS);
						
					}else{
						// Any server type other than "2" is treated as an argument error (ERROR).
						handler.sendEmptyMessage(Value.ERROR);
					}
				}
			}
		}.start();
	}
	
}
