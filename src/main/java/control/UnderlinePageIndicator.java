package control;

import Interface.ViewPagerSelected;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import xlk.hotel.helper.beijing.R;

/**
 * ViewPager下面的下划线指示器: 线宽为一页的宽度, 跟着页面滑动
 */
public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private ViewPager mViewPager;
	private ViewPagerSelected mViewPagerSelected;
	private int mCurrentPage;
	private float mPositionOffset;

	public UnderlinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UnderlinePageIndicator);
		// A missing selectedColor attribute falls back to 0, which is fully transparent, so the
		// line would not show.
		mPaint.setColor(a.getColor(R.styleable.UnderlinePageIndicator_selectedColor, 0));
		a.recycle();
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		// setOnPageChangeListener holds a single listener, so this replaces any listener set on
		// the pager before.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = viewPager.getCurrentItem();
		invalidate();
	}

	/**
	 * 页面选中的回调; 设置时先回调一次当前页
	 */
	public void setViewPagerSelected(ViewPagerSelected viewPagerSelected) {
		mViewPagerSelected = viewPagerSelected;
		// The immediate callback only fires if setViewPager was called first.
		if (mViewPager != null && mViewPagerSelected != null) {
			mViewPagerSelected.BeSelected(mViewPager.getCurrentItem());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		int count = mViewPager.getAdapter().getCount();
		// With no pages there is nothing to point at, and pageWidth would divide by zero.
		if (count == 0) {
			return;
		}
		int left = getPaddingLeft();
		float pageWidth = (getWidth() - left - getPaddingRight()) / (float) count;
		// Example: 300px wide, no padding and 3 pages give pageWidth 100; page 1 at offset 0.5
		// draws the line from 150 to 250.
		float lineLeft = left + pageWidth * (mCurrentPage + mPositionOffset);
		canvas.drawRect(lineLeft, getPaddingTop(), lineLeft + pageWidth,
				getHeight() - getPaddingBottom(), mPaint);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPositionOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		// During a drag, onPageScrolled supplies position and offset; jumping to the target page
		// here would move the line before the scroll ends.
		if (mPositionOffset == 0) {
			mCurrentPage = position;
			invalidate();
		}
		if (mViewPagerSelected != null) {
			mViewPagerSelected.BeSelected(position);
		}
	}
}
