package control;

import Interface.ViewPagerSelected;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import xlk.hotel.helper.beijing.R;

/**
 * ViewPager下面的下划线指示器: 线宽为一页的宽度, 跟着页面滑动; 可设置停下后渐隐(fades)
 */
public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private static final int FADE_FRAME_MS = 30;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mFades;
	private int mFadeDelay;
	private int mFadeLength;
	private int mFadeBy;

	private ViewPager mViewPager;
	private ViewPagerSelected mViewPagerSelected;
	private int mCurrentPage;
	private float mPositionOffset;

	/** 渐隐: 每帧降低透明度 */
	private final Runnable mFadeRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mFades) {
				return;
			}
			int alpha = Math.max(mPaint.getAlpha() - mFadeBy, 0);
			mPaint.setAlpha(alpha);
			invalidate();
			if (alpha > 0) {
				postDelayed(this, FADE_FRAME_MS);
			}
		}
	};

	public UnderlinePageIndicator(Context context) {
		this(context, null);
	}

	public UnderlinePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.vpiUnderlinePageIndicatorStyle);
	}

	public UnderlinePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Resources res = getResources();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UnderlinePageIndicator, defStyle, 0);
		setFades(a.getBoolean(R.styleable.UnderlinePageIndicator_fades,
				res.getBoolean(R.bool.default_underline_indicator_fades)));
		mPaint.setColor(a.getColor(R.styleable.UnderlinePageIndicator_selectedColor,
				res.getColor(R.color.default_underline_indicator_selected_color)));
		mFadeDelay = a.getInteger(R.styleable.UnderlinePageIndicator_fadeDelay,
				res.getInteger(R.integer.default_underline_indicator_fade_delay));
		mFadeLength = a.getInteger(R.styleable.UnderlinePageIndicator_fadeLength,
				res.getInteger(R.integer.default_underline_indicator_fade_length));
		mFadeBy = Math.max(1, 0xFF / Math.max(1, mFadeLength / FADE_FRAME_MS));
		Drawable background = a.getDrawable(R.styleable.UnderlinePageIndicator_android_background);
		if (background != null) {
			setBackgroundDrawable(background);
		}
		a.recycle();
	}

	public void setFades(boolean fades) {
		mFades = fades;
		removeCallbacks(mFadeRunnable);
		mPaint.setAlpha(0xFF);
		if (fades) {
			postDelayed(mFadeRunnable, mFadeDelay);
		}
		invalidate();
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = viewPager.getCurrentItem();
		invalidate();
	}

	/**
	 * 页面选中的回调; 设置时先回调一次当前页
	 */
	public void setViewPagerSelected(ViewPagerSelected viewPagerSelected) {
		mViewPagerSelected = viewPagerSelected;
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
		if (count == 0) {
			return;
		}
		int left = getPaddingLeft();
		float pageWidth = (getWidth() - left - getPaddingRight()) / (float) count;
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
		// 滑动时重新显示, 停下后再渐隐
		if (mFades) {
			removeCallbacks(mFadeRunnable);
			mPaint.setAlpha(0xFF);
			if (positionOffset == 0) {
				postDelayed(mFadeRunnable, mFadeDelay);
			}
		}
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		if (mPositionOffset == 0) {
			mCurrentPage = position;
			invalidate();
		}
		if (mViewPagerSelected != null) {
			mViewPagerSelected.BeSelected(position);
		}
	}
}
