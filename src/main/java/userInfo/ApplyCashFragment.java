/*
 * Loads the user's cash-back applications for a pager page and shows them, or an empty, no-network
 * or error view. The worker thread in getData normalises each entry's timestamps and status
 * entries, replaces tempList, and posts a code to handler. The handler runs on the main thread and
 * hands the list to mAdapter. The load starts in onViewCreated because the handler needs mListView
 * and the progress view. The host activity calls isCanApplyCash before opening the application
 * form, and showEmpty offers that same form when nothing is listed.
 */
package userInfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseFragment;

import bean.CashItem;
import bean.CashStatusItem;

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

public class ApplyCashFragment extends BaseFragment {
	public LoadingView loadingView = null;
	private Gson gson = new Gson();
	private HttpWork httpWork;
	private ArrayList<CashItem> tempList = new ArrayList<CashItem>();
	private CashStatusList cashStatusActivity;
	private ListView mListView;
	private ApplyCashAdapter mAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a CashStatusList, or the cast throws ClassCastException; this field is
		// used later for the menu, the form and the finishing check.
		cashStatusActivity = (CashStatusList) getActivity();
		httpWork = HttpWork.getInstance(cashStatusActivity);
		mAdapter = new ApplyCashAdapter(this);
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
		// The progress view goes up before the request so it covers the list until the handler
		// removes it or replaces it with an empty or no-network view.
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
	 * Runs the request off the main thread and reports back to the handler only by message code:
	 * SUCCESS parsed list, NO_NET no response, ERROR any type other than "2". tempList is replaced
	 * here and read in the handler.
	 */
	public void getData() {
		new Thread() {
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("user_id", PreferencesData.getUid(getActivity()));
				String jsonStr = gson.toJson(map);
				String result = httpWork.getCashBackList(jsonStr);
				MyLog.v("tag_5", "jsonStr = " + jsonStr);
				MyLog.v("tag_5", "result = " + result);
				if (result == null) {
					handler.sendEmptyMessage(Value.NO_NET);
				} else {
					String type = SystemUtils.ParseJson(result, "type");
					if (type.equals("2")) {
						String listStr = SystemUtils.ParseJson(result, "list");
						tempList = gson.fromJson(listStr, new TypeToken<ArrayList<CashItem>>() {
						}.getType());
						for (int i = 0; i < tempList.size(); i++) {
							// Each timestamp is brought to milliseconds here and again for every
							// status entry below; see phpTimeToJava.
							tempList.get(i).apply_time = phpTimeToJava(tempList.get(i).apply_time);
							tempList.get(i).wed_time = phpTimeToJava(tempList.get(i).wed_time);
							// When any entry has status_id -1 or 1, the first entry with status_id
							// 0 is dropped, and only that one because of the break. The do-while
							// reads index 0 before it tests the size. It is reached only after
							// isDelApplyStatus found a match, so the list then has at least one
							// entry.
							if (isDelApplyStatus(tempList.get(i).status_list)) {
								int j = 0;
								do {
									int status_id = tempList.get(i).status_list.get(j).status_id;
									if (status_id == 0) {
										tempList.get(i).status_list.remove(j);
										break;
									}
								} while (++j < tempList.get(i).status_list.size());
							}
							for (int j = 0; j < tempList.get(i).status_list.size(); j++) {
								tempList.get(i).status_list.get(j).status_time = phpTimeToJava(tempList.get(i).status_list
										.get(j).status_time);
							}
						}
						handler.sendEmptyMessage(Value.SUCCESS);
					} else {
						handler.sendEmptyMessage(Value.ERROR);
					}
				}
			}
		}.start();
	}

	/**
	 * Returns false as soon as any listed application has status 0, 1 or -2, and true otherwise.
	 * An empty list also gives true, so the form can be opened when nothing is listed.
	 */
	public boolean isCanApplyCash() {
		boolean iscan = true;
		for (int i = 0; i < mAdapter.getList().size(); i++) {
			int status = mAdapter.getList().get(i).status;
			if (status == 0 || status == 1 || status == -2) {
				iscan = false;
				break;
			}
		}
		return iscan;
	}

	/**
	 * True when any entry has status_id -1 or 1; an empty list gives false.
	 */
	private boolean isDelApplyStatus(ArrayList<CashStatusItem> status_list) {
		boolean isdel = false;
		for (int j = 0; j < status_list.size(); j++) {
			int status_id = status_list.get(j).status_id;
			if (status_id == -1 || status_id == 1) {
				isdel = true;
				break;
			}
		}
		return isdel;
	}
	
	/**
	 * A ten-digit value is taken as seconds and scaled to milliseconds, so 1500000000 becomes
	 * 1500000000000. A value of any other length, such as a thirteen-digit one, is returned
	 * unchanged.
	 */
	private long phpTimeToJava(long time) {
		if(String.valueOf(time).length() == 10){
			return time * 1000;
		} else {
			return time;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages can arrive after the host activity is finishing, or after this page left
			// it (a rotation), so they are dropped then.
			if (cashStatusActivity == null || cashStatusActivity.isFinishing() || !isAdded()) {
				return;
			}
			if (msg.what == Value.SUCCESS) {
				// The menu entry is added on each successful load, whether or not the list is
				// empty.
				cashStatusActivity.addMenuView();
				if (tempList.size() > 0) {
					removeProgress();
					mAdapter.setList(tempList);
					// The adapter is attached only on the first successful load; later loads, such
					// as the reload after a new application, only refresh it.
					if (mListView.getAdapter() == null) {
						mListView.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
				} else {
					showEmpty();
				}
			}
			if (msg.what == Value.NO_NET) {
				Toast.makeText(getActivity(), R.string.no_net, Toast.LENGTH_SHORT).show();
				showNoNetView();
			} else if (msg.what == Value.ERROR) {
				showEmptyView(getString(R.string.arg_error));
			}
		}
	};
	/**
	 * Turns the empty view into a prompt: its button opens the application form through the host,
	 * the empty icon is hidden, and the message highlights the inserted value.
	 */
	private void showEmpty(){
		showEmptyView("");
		View load_view = getLoadingView().getLoadingView();
		Button button = (Button) load_view.findViewById(R.id.button);
		button.setVisibility(View.VISIBLE);
		button.setText("立即申请返现");
		ImageView empty_icon = (ImageView) load_view.findViewById(R.id.empty_icon);
		empty_icon.setVisibility(View.GONE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cashStatusActivity.openApplyCashBack();
			}
		});
		// The "X" placeholder is replaced by Value.percent_2, and both spans cover just that
		// inserted text. For example, if it were three characters starting at index 4, the colour
		// and size would apply from 4 to 7.
		String empty_text = getString(R.string.apply_cash_back_is_empty).replace("X", Value.percent_2);
		int start = empty_text.indexOf(Value.percent_2);
		int end = start + Value.percent_2.length();
		SpannableString textSpan = new SpannableString(empty_text);
		int text_red = getResources().getColor(R.color.text_red);
		ForegroundColorSpan num_span_color = new ForegroundColorSpan(text_red);
		// The colour span is exclusive-inclusive, so text inserted at its end would take the
		// colour; the size span is exclusive at both ends.
		textSpan.setSpan(num_span_color, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		int text_size = getResources().getDimensionPixelSize(R.dimen.ur_text_size_8);
		AbsoluteSizeSpan num_span_size = new AbsoluteSizeSpan(text_size);
		textSpan.setSpan(num_span_size, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextView empty_text_tv = (TextView) load_view.findViewById(R.id.empty_text);
		// Adds 20 pixels of extra space between lines, with a multiplier of 1.
		empty_text_tv.setLineSpacing(20.0f, 1.0f);
		empty_text_tv.setText(textSpan);
	}
}
