package view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的ImageView: 图片先按控件大小居中完整显示; 两指缩放, 双击放大/还原, 放大后可拖动
 */
public class MatrixImageView extends ImageView {

	/** 最大放大倍数(相对完整显示时) */
	private static final float MAX_SCALE = 4f;
	/** 双击放大的倍数 */
	private static final float DOUBLE_TAP_SCALE = 2f;

	private Matrix mMatrix;
	/** 完整显示时的缩放 */
	private float mFitScale = 1f;
	private final float[] mValues = new float[9];
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public MatrixImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mMatrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float scale = getScale();
				// 限制在 完整显示 ~ MAX_SCALE倍 之间
				if (scale * factor < mFitScale) {
					// Example: fit 0.5, scale 1.8 and factor 1.2 would give 2.16, above the 2.0
					// cap, so factor becomes 2.0 / 1.8, about 1.11.
					factor = mFitScale / scale;
				} else if (scale * factor > mFitScale * MAX_SCALE) {
					factor = mFitScale * MAX_SCALE / scale;
				}
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fixTranslate();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The 1% margin absorbs float drift so a matrix at fit scale counts as not zoomed.
				if (getScale() > mFitScale * 1.01f) {
					fitImage();
				} else {
					// Applied only at fit scale, so the 2x result stays under MAX_SCALE and needs
					// no clamp.
					mMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
					fixTranslate();
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// At fit scale fixTranslate re-centers the image, so dragging only moves a zoomed
				// image.
				mMatrix.postTranslate(-distanceX, -distanceY);
				fixTranslate();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A size change refits and drops any zoom.
		fitImage();
	}

	/**
	 * 按控件大小缩放并居中, 完整显示图片
	 */
	private void fitImage() {
		// 父类构造时就会调用setImageDrawable, 那时还没初始化
		if (mMatrix == null) {
			return;
		}
		Drawable d = getDrawable();
		int w = getWidth();
		int h = getHeight();
		if (d == null || w == 0 || h == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// The smaller ratio makes the whole image fit. Example: 1000x500 in a 500x500 view gives
		// 0.5, drawn 500x250 with 125px above and below.
		mFitScale = Math.min(w / (float) dw, h / (float) dh);
		mMatrix.reset();
		mMatrix.postScale(mFitScale, mFitScale);
		mMatrix.postTranslate((w - dw * mFitScale) / 2, (h - dh * mFitScale) / 2);
		setImageMatrix(mMatrix);
	}

	private float getScale() {
		mMatrix.getValues(mValues);
		// Only uniform scale and translation are ever applied, so MSCALE_X is the whole scale;
		// mValues is reused to avoid allocating on every touch.
		return mValues[Matrix.MSCALE_X];
	}

	/**
	 * 图片比控件小的方向居中, 比控件大的方向不留空白
	 */
	private void fixTranslate() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		int w = getWidth();
		int h = getHeight();
		float dx = 0, dy = 0;
		if (rect.width() <= w) {
			dx = (w - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < w) {
			dx = w - rect.right;
		}
		if (rect.height() <= h) {
			dy = (h - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < h) {
			dy = h - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		mScaleDetector.onTouchEvent(event);
		// The gesture detector is skipped during a pinch so the two-finger move isn't read as a
		// scroll.
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		// 放大时不让ViewPager抢走拖动
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(getScale() > mFitScale * 1.01f);
		}
		// Returns true so the rest of the gesture keeps coming here.
		return true;
	}
}
