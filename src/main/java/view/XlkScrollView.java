/*
 * A ScrollView that reports every scroll change to an optional ScrollChangedListener. It also
 * offers each touch event to an optional MotionEventListener before normal dispatch. When that
 * listener returns true, the children and the ScrollView receive a CANCEL copy instead, which ends
 * any press or scroll they were tracking, and the event counts as consumed.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 把滚动和触摸事件交给XlkController的ScrollView
 */
public class XlkScrollView extends ScrollView {

	private ScrollChangedListener scrollChangedListener;
	private MotionEventListener touchListener;

	public interface ScrollChangedListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	public interface MotionEventListener {
		/** 返回true表示事件已被处理(如正在拉伸头图), ScrollView不再滚动 */
		boolean onTouchEvent(MotionEvent ev);
	}

	public XlkScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollChangedListener(ScrollChangedListener listener) {
		scrollChangedListener = listener;
	}

	public void setTouchListener(MotionEventListener listener) {
		touchListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Runs before the listener, so the listener sees the updated scroll position.
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollChangedListener != null) {
			scrollChangedListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The listener sees every event, including ACTION_DOWN, before any child does.
		if (touchListener != null && touchListener.onTouchEvent(ev)) {
			// 被处理了: 子View和ScrollView收到CANCEL, 不滚动也不算点击
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
