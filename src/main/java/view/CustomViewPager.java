package view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 可以监听点击(没有滑动的轻触)的ViewPager
 */
public class CustomViewPager extends ViewPager {

	private OnClickCustomListener onClickCustomListener;
	private float downX, downY;
	private int touchSlop;

	public interface OnClickCustomListener {
		void onClick();
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnClickCustomListener(OnClickCustomListener listener) {
		onClickCustomListener = listener;
	}

	/**
	 * Watched in dispatchTouchEvent so taps are seen even when a child consumes them; every event
	 * still reaches super, so paging is unchanged.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Start point for the tap test. Example: with a touchSlop of 16px, lifting 10px away
			// still counts as a click; ACTION_CANCEL never does.
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// 手指没移动超过touchSlop就算点击
			if (onClickCustomListener != null
					&& Math.abs(ev.getX() - downX) < touchSlop
					&& Math.abs(ev.getY() - downY) < touchSlop) {
				onClickCustomListener.onClick();
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
