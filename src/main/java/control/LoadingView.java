/*
 * Switches one inflated loading layout between a progress panel and an empty panel, which has an
 * icon, text and an optional button. Each show method makes the whole view visible and picks one
 * panel, and remove hides the whole view. The owner must add getLoadingView() to its own
 * hierarchy.
 */
package control;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import xlk.hotel.helper.beijing.R;

/**
 * 加载中 / 空数据 / 无网络 三种状态的视图(layout loading), 由BaseActivity/BaseFragment盖在内容上
 */
public class LoadingView {

	private Context mContext;
	private View loading_view;
	private View load_linear;
	private View empty_linear;
	private TextView progress_text;
	private ImageView empty_icon;
	private TextView empty_text;
	private Button button;
	/** setEmptyText设的文字, 下一次showNoNetView用 */
	private String nextText;

	public LoadingView(Context context) {
		mContext = context;
		loading_view = View.inflate(context, R.layout.loading, null);
		load_linear = loading_view.findViewById(R.id.load_linear);
		empty_linear = loading_view.findViewById(R.id.empty_linear);
		progress_text = (TextView) loading_view.findViewById(R.id.text);
		empty_icon = (ImageView) loading_view.findViewById(R.id.empty_icon);
		empty_text = (TextView) loading_view.findViewById(R.id.empty_text);
		button = (Button) loading_view.findViewById(R.id.button);
	}

	public View getLoadingView() {
		return loading_view;
	}

	/**
	 * 加载中
	 */
	public void showProgress() {
		// The text resets to data_loading on every call, so setProgressText only sticks if called
		// after showProgress.
		progress_text.setText(R.string.data_loading);
		loading_view.setVisibility(View.VISIBLE);
		load_linear.setVisibility(View.VISIBLE);
		empty_linear.setVisibility(View.GONE);
	}

	public void setProgressText(String text) {
		progress_text.setText(text);
	}

	/**
	 * 空数据: 图标 + 文字, 不带按钮
	 */
	public void showEmptyView(String text) {
		// Clearing nextText keeps a pending setEmptyText text from carrying over into a later
		// no-network view.
		nextText = null;
		showEmpty(text, null, null);
	}

	public void setEmptyText(String text) {
		nextText = text;
		// The text is also written at once, so it shows right away if the empty panel is already
		// visible.
		empty_text.setText(text);
	}

	/**
	 * 无网络: 文字默认是no_net; listener不为空时显示按钮
	 */
	public void showNoNetView(OnClickListener listener, String buttonText) {
		// For example, setEmptyText("X") followed by showNoNetView shows X, and a second
		// showNoNetView shows no_net again.
		String text = nextText != null ? nextText : mContext.getString(R.string.no_net);
		nextText = null;
		showEmpty(text, listener, buttonText);
	}

	private void showEmpty(String text, OnClickListener listener, String buttonText) {
		loading_view.setVisibility(View.VISIBLE);
		load_linear.setVisibility(View.GONE);
		empty_linear.setVisibility(View.VISIBLE);
		empty_icon.setVisibility(View.VISIBLE);
		empty_text.setText(text);
		if (listener != null) {
			button.setVisibility(View.VISIBLE);
			button.setText(buttonText);
			button.setOnClickListener(listener);
		} else {
			button.setVisibility(View.GONE);
			// The view is reused, so the listener is cleared to drop any callback set by an
			// earlier call.
			button.setOnClickListener(null);
		}
	}

	/**
	 * 隐藏, 露出内容
	 */
	public void remove() {
		loading_view.setVisibility(View.GONE);
	}
}
