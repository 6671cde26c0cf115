/*
 * A ListView with a collapsible header for pull-to-refresh and a footer for load-more, both driven
 * from onTouchEvent. On ACTION_MOVE, a drag at the top of the list grows the header's layout
 * height, and a drag at the bottom grows the footer's bottom margin; both are damped by
 * OFFSET_RADIO. On release, the view either starts a refresh or load and calls IXListViewListener,
 * or collapses. mPullRefreshing and mPullLoading block new pulls until the caller ends them with
 * stopRefresh or stopLoadMore. The footer is attached on the first setAdapter call.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import xlk.hotel.helper.beijing.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 下拉超过头部高度松手 -> onRefresh; 在底部上拉超过一定距离松手, 或点击底部 -> onLoadMore
 */
public class XListView extends ListView {

	/** 拉动距离的阻尼 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 上拉超过这个距离(px)松手就加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * May stay null; startRefresh and startLoadMore check it before calling back.
	 */
	private IXListViewListener mListener;
	/**
	 * -1 means no gesture is being tracked; it is reset on UP/CANCEL and seeded again from the
	 * next event.
	 */
	private float mLastY = -1;
	/** 本次手势是否拉过头部或底部 */
	private boolean mPulled = false;

	// 头部
	private View mHeaderContent;
	private View mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	/**
	 * Full height read from the header layout; pulling past it arms a refresh on release.
	 */
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 底部
	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	/**
	 * Off by default, so the footer content stays GONE until setPullLoadEnable(true).
	 */
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * Guards the single addFooterView call; the pull-up branch also requires it, because without
	 * the footer getCount() - 1 would be a data row.
	 */
	private boolean mIsFooterAdded = false;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * setHeaderHeight and the footer margin helpers cast to LinearLayout.LayoutParams, so both
	 * content views must sit directly in a LinearLayout in their layouts.
	 */
	private void initView(Context context) {
		View header = View.inflate(context, R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		// 布局里的高度是完全拉出时的高度, 平时收起为0
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		setHeaderHeight(0);
		// Added as a non-selectable header, so it takes position 0 and data rows start at 1.
		addHeaderView(header, null, false);

		mFooterView = View.inflate(context, R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部在setAdapter前加, 只加一次
		if (!mIsFooterAdded) {
			mIsFooterAdded = true;
			// The footer is counted in getCount(), which lets onTouchEvent detect the bottom by
			// comparing getLastVisiblePosition() with getCount() - 1.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Only new pulls are blocked; a header already pulled open still collapses on release,
		// because ACTION_UP does not check this flag.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mFooterContent.setVisibility(View.GONE);
			mFooterContent.setOnClickListener(null);
		} else {
			mFooterContent.setVisibility(View.VISIBLE);
			// While a load runs, the progress bar and loading text are left alone.
			if (!mPullLoading) {
				setFooterState(false);
			}
			mFooterContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public boolean isRefreshing() {
		return mPullRefreshing;
	}

	public boolean isLoadMore() {
		return mPullLoading;
	}

	/**
	 * 刷新结束, 收起头部
	 */
	public void stopRefresh() {
		// Does nothing unless a refresh is running, so repeated calls are harmless; this is the
		// only place that closes a header held open by startRefresh.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(false);
			setHeaderHeight(0);
		}
	}

	/**
	 * 加载更多结束
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(false);
		}
	}

	public void setHeaderText(String text) {
		mHeaderHint.setText(text);
	}

	public void setFooterText(String text) {
		mFooterHint.setText(text);
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Clamped at 0, so an upward drag can close the header but never give it a negative
		// height.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	/**
	 * 头部状态: ready为true表示松手即可刷新
	 */
	private void setHeaderState(boolean ready) {
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.INVISIBLE);
		mHeaderArrow.setRotation(ready ? 180 : 0);
		mHeaderHint.setText(ready ? R.string.xlistview_header_hint_ready
				: R.string.xlistview_header_hint_normal);
	}

	private void setFooterState(boolean ready) {
		// Always hides the progress bar, so this serves both the idle state and the
		// ready-to-release state.
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText(ready ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(margin, 0);
		mFooterContent.setLayoutParams(lp);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderArrow.setVisibility(View.INVISIBLE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		// Holds the header at full height to show progress; touch pulls are skipped until
		// stopRefresh.
		setHeaderHeight(mHeaderHeight);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Drops repeated requests from the footer click and from pull-up releases while a load is
		// running or when load-more is disabled.
		if (mPullLoading || !mEnablePullLoad) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText(R.string.xlistview_header_hint_loading);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the position when no ACTION_DOWN was seen, so the first delta is 0 instead of a
		// jump from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPulled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down, since raw Y grows downward.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int headerHeight = mHeaderContent.getLayoutParams().height;
			// Once the header is open, upward moves also enter here and shrink it. Example with
			// mHeaderHeight 60: a 90 px drag adds 90/1.8 = 50 (not ready), and a further 36 px
			// adds 20, giving 70 > 60 (ready).
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (headerHeight > 0 || deltaY > 0)) {
				// 在顶部下拉: 拉出头部
				setHeaderHeight(headerHeight + (int) (deltaY / OFFSET_RADIO));
				setHeaderState(mHeaderContent.getLayoutParams().height > mHeaderHeight);
				// Keeps the list pinned to the top while the header grows; returning true stops
				// ListView from scrolling on the same move.
				setSelection(0);
				mPulled = true;
				return true;
			}
			int bottomMargin = getFooterBottomMargin();
			// The margin grows by -deltaY/1.8: a 99 px upward drag gives 55 >
			// PULL_LOAD_MORE_DELTA, so releasing would load.
			if (mEnablePullLoad && !mPullLoading && mIsFooterAdded
					&& getLastVisiblePosition() == getCount() - 1
					&& (bottomMargin > 0 || deltaY < 0)) {
				// 在底部上拉: 拉高底部
				setFooterBottomMargin(bottomMargin - (int) (deltaY / OFFSET_RADIO));
				setFooterState(getFooterBottomMargin() > PULL_LOAD_MORE_DELTA);
				mPulled = true;
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 松手
			mLastY = -1;
			// A running refresh keeps its full-height header. Otherwise the header refreshes only
			// when pulled past mHeaderHeight, and collapses in every other case.
			if (!mPullRefreshing && mHeaderContent.getLayoutParams().height > 0) {
				if (mEnablePullRefresh && mHeaderContent.getLayoutParams().height > mHeaderHeight) {
					startRefresh();
				} else {
					setHeaderState(false);
					setHeaderHeight(0);
				}
			}
			// The margin is always reset on release. For example, 55 starts a load, while 40 only
			// restores the normal hint unless a load is already running.
			int pulledUp = getFooterBottomMargin();
			if (pulledUp > 0) {
				setFooterBottomMargin(0);
				if (pulledUp > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				} else if (!mPullLoading) {
					setFooterState(false);
				}
			}
			// A copy of the release is sent to ListView as CANCEL, so a row pressed at the start
			// of the drag is not clicked. The real event is consumed.
			if (mPulled) {
				// 拉动过就不当作点击: 给ListView一个CANCEL
				mPulled = false;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				// The copy came from obtain, so it is recycled here after use.
				cancel.recycle();
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
