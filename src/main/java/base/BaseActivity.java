/*
 * Frames every page with a shared title bar, a content area and a lazily built loading overlay.
 * onCreate must run first: it saves screen metrics into Constants, checks the network once (with a
 * toast if there is none), inflates the base layout and makes the back button finish the page.
 * Subclasses then fill the page with setView and setTitle, and can add one right-hand menu. The
 * progress, empty and no-network methods all pass to a single LoadingView, which is created on
 * first use and placed under main_title.
 */
package base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import commons.Constants;

import control.LoadingView;

import network.NetTools;

import xlk.hotel.helper.beijing.R;

/**
 * 所有页面的基类: 标题栏 + 内容 + 加载/空数据/无网络 视图。
 * base_root 的第0个子View是标题栏, 首页(MainPageHelper)会把它换成搜索标题, 所以内容和加载视图都放在 main_title 下面。
 */
public class BaseActivity extends FragmentActivity {

	/** 创建时是否有网络 */
	public boolean isNet = true;
	private RelativeLayout base_root;
	private LinearLayout content_view;
	private LoadingView loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 屏幕尺寸
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// These static values are shared app-wide and rewritten by each page's onCreate.
		// MyDialog.show reads screenWidth to size itself.
		Constants.screenWidth = dm.widthPixels;
		Constants.screenHeight = dm.heightPixels;
		Constants.density = dm.density;

		// The network is checked only here, so isNet keeps this value even if connectivity changes
		// later.
		isNet = NetTools.isNet(this);
		if (!isNet) {
			Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
		}

		// The fields below are set only after this call, so setView, setTitle and the menu methods
		// fail with null if called before super.onCreate.
		setContentView(R.layout.base_activity_layout);
		base_root = (RelativeLayout) findViewById(R.id.base_root);
		content_view = (LinearLayout) findViewById(R.id.content_view);
		// 返回
		findViewById(R.id.back_linear).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 设置页面内容
	 */
	public void setView(int layoutResID) {
		// Clearing first means each call replaces the page content instead of stacking a second
		// layout.
		content_view.removeAllViews();
		View.inflate(this, layoutResID, content_view);
	}

	public void setTitle(String title) {
		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(title);
	}

	/**
	 * 显示或隐藏标题栏
	 */
	public void setTitleVisibility(int visibility) {
		// This goes by position, so it acts on whatever view is first in base_root when called,
		// not on a fixed id.
		base_root.getChildAt(0).setVisibility(visibility);
	}

	/**
	 * 标题栏右侧的图片菜单
	 */
	public void addMenu(int resId, OnClickListener listener) {
		ImageView menu = new ImageView(this);
		menu.setImageResource(resId);
		menu.setScaleType(ImageView.ScaleType.CENTER);
		// The padding goes on the left and right only, and the height matches the bar, so the icon
		// stays centred in a wide tap area.
		int padding = getResources().getDimensionPixelSize(R.dimen.view_page_space);
		menu.setPadding(padding, 0, padding, 0);
		menu.setBackgroundResource(R.drawable.listitem_selector);
		menu.setOnClickListener(listener);
		addMenuView(menu);
	}

	/**
	 * 标题栏右侧的菜单, 只放一个: 再次调用时替换原来的
	 */
	public void addMenuView(View view) {
		LinearLayout menu_linear = (LinearLayout) findViewById(R.id.menu_linear);
		menu_linear.removeAllViews();
		menu_linear.addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 加载视图盖在内容上(标题栏下面), 第一次用时创建
	 */
	private LoadingView getLoadingView() {
		// The overlay is built once and reused by every later show call.
		if (loadingView == null) {
			loadingView = new LoadingView(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// Placing it BELOW main_title keeps the title bar and back button visible and tappable
			// while the overlay covers the content.
			params.addRule(RelativeLayout.BELOW, R.id.main_title);
			base_root.addView(loadingView.getLoadingView(), params);
		}
		return loadingView;
	}

	public void showProgress() {
		getLoadingView().showProgress();
	}

	public void setProgressText(String text) {
		getLoadingView().setProgressText(text);
	}

	public void removeProgress() {
		// Before any show call no overlay exists, so there is nothing to hide and no overlay is
		// created just to hide it.
		if (loadingView != null) {
			loadingView.remove();
		}
	}

	public void showEmptyView(String text) {
		getLoadingView().showEmptyView(text);
	}

	/**
	 * 下一次显示无网络视图时用的文字
	 */
	public void setEmptyText(String text) {
		// The text is held for the next showNoNetView only. A showEmptyView in between discards
		// it.
		getLoadingView().setEmptyText(text);
	}

	public void showNoNetView() {
		// With a null listener, the no-network view shows no button.
		getLoadingView().showNoNetView(null, null);
	}

	/**
	 * 无网络视图, 带一个按钮(如"刷新")
	 */
	public void showNoNetView(OnClickListener listener, String buttonText) {
		getLoadingView().showNoNetView(listener, buttonText);
	}
}
