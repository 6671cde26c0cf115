/*
 * Links a header view to an XlkScrollView so that vertical drags at the top of the scroll content
 * stretch or shrink the header between its initial layout height and a measured content height,
 * while scrolling further down shifts the header at half speed. The scroll view forwards touches
 * to dispatchTouchEvent once init has registered a listener, and a GestureDetector's onScroll then
 * resizes the header. On release, or on a tap, an ObjectAnimator drives setH toward one bound and
 * reports each frame to a ScaleListener. init must run first, because contentHeight and
 * titleHeight stay zero until its posted runnable measures the layout.
 */
package view;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import xlk.hotel.helper.beijing.R;

/**
 * 
 *		配合XlkScrollView来进行联动操作
 *
 */
public class XlkController implements GestureDetector.OnGestureListener, XlkScrollView.ScrollChangedListener, 
	Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener{
	
	private Activity activity;
	
	/** 可滚动的背景头图 */
	private View topView;
	/** 不可滚动的缩略头图 */
	private View bottomView;
	/** 排除区域（随时间变化而变化的区域（如同步指示器等）） */
	private View exceptView;
	/** 排除区域在屏幕上的矩形 */
	private Rect exceptRect = new Rect();
	/** 记录位置的临时量  */
	private int[] location = new int[2];
	/** 联动的滚动视图 */
	private XlkScrollView scrollView;
	
	/** 头图的参数 */
	private ViewGroup.LayoutParams topViewParam;
	/**详情的布局高度*/
	private int contentHeight;
	/** 上次触摸事件的Y坐标 */
	private float lastY;
	/** 头图收缩的最小高度 */
	private int topMiniHeight;
	/** 头图在屏幕上的纵坐标 */
	private int titleHeight;
	/** 滑动速度 */
	private float velocityY;
	/** 当前播放时间 */
	private long currentPlayTime = 0;
	/**手势 */
	private GestureDetector mGestureDetector;
	/** 动画*/
	private ObjectAnimator animator;
	/**全屏展示动画播放时长*/
	private long totalPlayTime = 600;
	/** temp中下一个写入位置的索引 */
	private int index = 0;
	/** 记录动画开始时的若干高度值，用于判断缩放方向 */
	private int[] temp;
	/** 缩放监听 */
	private ScaleListener scaleListener;
	
	/**
	 * onScale receives the collapsed, full and current height on every animation frame.
	 * onReachStart and onReachEnd fire when the height settles at topMiniHeight or at any other
	 * value. onClickStart and onClickEnd fire when a tap starts an expand or a collapse.
	 */
	public static interface ScaleListener{
		void onScale(int miniHeight, int fullHeight, int height);
		void onClickStart();
		void onClickEnd();
		void onReachStart();
		void onReachEnd();
	}
	
	/**
	 * 创建一个XlkController
	 * @param activity 创建者所在的activity
	 * @param scrollViewId 被滚动的视图ID
	 * @param topViewId 可滚动的头图
	 * @param bottomViewId 不可滚动的头图
	 */
	public XlkController(Activity activity, int scrollViewId, int topViewId, int bottomViewId) {
		this.activity = activity;
		mGestureDetector = new GestureDetector(activity, this);
		scrollView = (XlkScrollView) activity.findViewById(scrollViewId);
		topView = activity.findViewById(topViewId);
		bottomView = activity.findViewById(bottomViewId);
		topViewParam = topView.getLayoutParams();
		// The header's layout height at construction becomes the collapsed bound that every clamp
		// and animation returns to.
		topMiniHeight = topViewParam.height;
		temp = new int[8];

		// The default listener stores the first five heights of an animation, then on the sixth
		// frame compares samples 3 and 2. For example, 310 after 300 means the header is growing,
		// so exceptView fades out; otherwise it fades in. index then moves to 6 so this fires
		// once, and both reach callbacks reset it to 0 for the next animation.
		scaleListener = new ScaleListener() {
			@Override
			public void onScale(int miniHeight, int fullHeight, int height) {
				if (index < 5) {
					temp[index] = height;
					index++;
				} else {
					if (index == 5) {
						if (exceptView != null) {
							if (temp[3] > temp[2]) {
								changeAlpha(exceptView, true).start();
							} else {
								changeAlpha(exceptView, false).start();
							}
						}
						index++;
					}
				}
			}
			
			@Override
			public void onReachStart() {
				index = 0;
			}
			
			@Override
			public void onReachEnd() {
				index = 0;
			}
			
			@Override
			public void onClickStart() {}
			
			@Override
			public void onClickEnd() {}
		};
		
	}
	
	/**
	 * 设置透明度变化的动画展示
	 * @param dismiss true：渐隐 false：渐显
	 */
	private ObjectAnimator changeAlpha(final View view, final boolean dismiss) {
		float from = 0f;
		float to = 1f;
		if(dismiss) {
			from = 1f;
			to = 0f;
		}
		
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "Alpha", new float[] { from, to });
		animator.setDuration(totalPlayTime);

		animator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				if(!dismiss)
					view.setVisibility(View.VISIBLE);
				else
					scrollView.findViewById(R.id.v_blank).setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				if(dismiss)
					view.setVisibility(View.GONE);
				else
					scrollView.findViewById(R.id.v_blank).setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				view.setVisibility(View.VISIBLE);
				view.invalidate();
			}
		});
		return animator;
	}
	
	/**
	 * 将触摸点的Y坐标换算为相对头图顶部的坐标
	 */
	private float adjustY(float y) {
		return y - titleHeight;
	}
	
	/**
	 * dy is GestureDetector's distanceY (previous minus current position), so a downward drag is
	 * negative and grows the header: 300 with dy -20 becomes 320. The result is clamped to
	 * [topMiniHeight, contentHeight], and true means a clamp occurred.
	 */
	private boolean adjustkHeight(float dy) {
		
		boolean limit = false;
		topViewParam.height -= (int) dy;
		if (topViewParam.height < topMiniHeight) {
			topViewParam.height = topMiniHeight;
			limit = true;
		} else if (topViewParam.height > contentHeight) {
			topViewParam.height = contentHeight;
			limit = true;
		}
		return limit;
	}
	
	/**
	 * 取消当前ObjectAnimator动画
	 */
	private void cancelAnimator() {
		// The saved play time shortens the next animation to totalPlayTime - currentPlayTime, so a
		// run cancelled at 200 ms of 600 is followed by one lasting 400 ms.
		if (animator != null && animator.isRunning()) {
			// cancel() ends the animation too, and onAnimationEnd clears currentPlayTime
			long playTime = animator.getCurrentPlayTime();
			animator.cancel();
			currentPlayTime = playTime;
			animator = null;
		}
	}
	
	/**
	 * This single static Matrix is reset and reused by every call.
	 */
	private static Matrix matrix = new Matrix();
	/**
	 * 根据控件的尺寸定制图片的矩阵信息：按给定宽度缩放图片，并在容器中垂直居中
	 * @param imageWidth 图片宽度
	 * @param imageView 图片容器
	 */
	public static void matrix(int imageWidth, final ImageView imageView, ViewGroup.LayoutParams topViewParam) {
		// Example: imageWidth 1080 over an intrinsic width of 540 gives scale 2. A header 600 high
		// with an intrinsic image height of 400 (800 once scaled) gives distance -100, shifting
		// the image up to centre it.
		float scale = imageWidth / (float)imageView.getDrawable().getIntrinsicWidth();
		matrix.reset();
		matrix.setScale(scale, scale);
		float distance = (topViewParam.height - imageView.getDrawable().getIntrinsicHeight() * scale) / 2;
		matrix.postTranslate(0, distance);
		imageView.setImageMatrix(matrix);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
	}

	/**
	 * 滚动任一间隙移动的距离
	 */
	private void scrollGallery() {
		// Scroll offset 200 gives topView.scrollTo(0, -100), so the header moves at half the
		// content's speed. The integer division drops odd pixels.
		topView.scrollTo(0, -scrollView.getScrollY()/2);
	}
	
	/**
	 * 触摸产生后所触发的动画
	 */
	private void startAnimatorInActionUp() {
		// Animates only when the height lies strictly between the bounds. A positive last move
		// delta expands, and anything else, including zero, collapses. At a bound, the parallax
		// offset is cleared and the matching reach callback fires instead.
		if (topViewParam.height > topMiniHeight
				&& topViewParam.height < contentHeight) {
			cancelAnimator();
			if (velocityY > 0) {
				int[] values = new int[]{topViewParam.height, contentHeight};
				animator = ObjectAnimator.ofInt(this, "h", values).setDuration(totalPlayTime - currentPlayTime);
				animator.setInterpolator(new AccelerateDecelerateInterpolator());
				animator.addListener(this);
				animator.addUpdateListener(this);
				animator.start();
			} else {
				int[] h = new int[]{topViewParam.height, topMiniHeight};
				animator = ObjectAnimator
						.ofInt(this, "h", h)
						.setDuration(totalPlayTime - currentPlayTime);
				animator.setInterpolator(new AccelerateInterpolator());
				animator.addListener(this);
				animator.addUpdateListener(this);
				animator.start();
			}
		} else {
			topView.scrollTo(0, 0);
			if (topViewParam.height == topMiniHeight) {
				scaleListener.onReachStart();
			} else {
				scaleListener.onReachEnd();
			}
		}
	}
	
	
	private void updateExceptRect() {
		if (exceptView != null) {
			exceptView.getGlobalVisibleRect(exceptRect);
		}
	}
	
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		// y is shifted by the header's screen top so it can be tested against the screen-space
		// rectangle from getGlobalVisibleRect; x is used unchanged. Touches inside that rectangle
		// are ignored and return false.
		int y = (int) (ev.getY() + titleHeight);
		boolean consumed = false;
		if (!exceptRect.contains(x, y)) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A new touch stops a running height animation so the finger takes over from the
				// current height.
				cancelAnimator();
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// velocityY is the Y change since the gesture's last DOWN or MOVE, not a fling speed;
				// its sign picks expand (positive, finger moving down) or collapse on release.
				velocityY = ev.getY() - lastY;
				lastY = ev.getY();
				updateExceptRect();
				break;
			case MotionEvent.ACTION_UP:
				// An expanded header drops its parallax offset, and settling starts only when no
				// offset remains.
				if (topViewParam.height > topMiniHeight) {
					topView.scrollTo(0, 0);
				}
				
				if (topView.getScrollY() == 0) {
					startAnimatorInActionUp();
				}
				break;
			default:
				break;
			}
			
			// The detector's result is returned to the scroll view and is true while onScroll is
			// resizing the header.
			consumed = mGestureDetector.onTouchEvent(ev);
		}
		return consumed;
	}
	
	public void init() {
		// Subtracts nothing from the content height and uses no excluded view.
		init(0, null);
	}
	
	/**
	 * 初始化
	 * @param height 不包括所放分享按钮容器的父布局 的高度
	 * @param exceptView 分享按钮的容器
	 */
	public void init(final int height, View exceptView) {
		
		this.exceptView = exceptView;
		scrollView.setScrollChangedListener(this);
		scrollView.setTouchListener(new XlkScrollView.MotionEventListener() {
			
			@Override
			public boolean onTouchEvent(MotionEvent ev) {
				return dispatchTouchEvent(ev);
			}
		});
		// Posting defers measurement until after layout so the measured height and screen location
		// are real. For example, a content height of 1800 with height 150 gives contentHeight
		// 1650.
		scrollView.post(new Runnable() {
			
			@Override
			public void run() {
				View contentView = activity.getWindow().findViewById(android.R.id.content);
				contentHeight = contentView.getMeasuredHeight()-height;
				int[] location = new int[2];
				topView.getLocationOnScreen(location);
				// 头图在屏幕上的纵坐标
				titleHeight = location[1];
				updateExceptRect();
			}
		});
	}
	
	@Override
	public void onAnimationCancel(Animator animation) {
	}

	/**
	 * A cancel also arrives here, reporting the height at the interruption; any value other than
	 * topMiniHeight counts as the end.
	 */
	@Override
	public void onAnimationEnd(Animator animator) {
		currentPlayTime = 0;
		int height = (Integer) ((ObjectAnimator)animator).getAnimatedValue();
		if (height == topMiniHeight) {
			scaleListener.onReachStart();
		} else {
			scaleListener.onReachEnd();
		}
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
		// Scrolls the content back to the top so the resized header is not offset.
		scrollView.smoothScrollTo(0, 0);
	}

	@Override
	public void onAnimationUpdate(ValueAnimator valueAnimator) {
		if (scaleListener != null) {
			Object height = valueAnimator.getAnimatedValue();
			if (height != null) {
				scaleListener.onScale(topMiniHeight, contentHeight, (Integer)height);
			}
			
		}
		
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,	float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * With content scrolled, the header only moves by parallax. At the top, a drag starting below
	 * the header always resizes it, but one starting inside the header resizes it only when mostly
	 * vertical. For example, distanceY 10 over distanceX 5 gives factor 2, and distanceX 0 gives
	 * infinity. While in range it returns true so the scroll view does not scroll; at a limit it
	 * returns false and fades a hidden exceptView back in.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		if (e1 != null) {
			if (scrollView.getScrollY() > 0) {
				// 处理底部内容的滚动
				scrollGallery();
			} else {
				// 考虑横向滑动
				float factor = Math.abs(distanceY / distanceX);
				
				float currentPointY = adjustY(e1.getY());
				if (currentPointY > topViewParam.height || 
						(currentPointY <= topViewParam.height && factor > 1)) {
					// 处理头图拉伸
					boolean limit = adjustkHeight(distanceY);
					topView.setLayoutParams(topViewParam);
					if (limit) {
						// 到达边界时重新显示排除区域
						if (exceptView != null && exceptView.getVisibility() == View.GONE) {
							changeAlpha(exceptView, false).start();
						}
					} else {
						return true;
					}
				}
			}
		}
		
		return false;
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Any scroll makes exceptView visible at once, without fading.
		if (exceptView != null) {
			exceptView.setVisibility(View.VISIBLE);
			exceptView.invalidate();
		}
		if (scrollView.getScrollY() > 0) {
			scrollGallery();
		} else if (scrollView.getScrollY() <= 0) {
			topView.scrollTo(0, 0);
		}
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		float y = e.getY();
		bottomView.getLocationOnScreen(location);
		// Converts the bottom view's screen top into the header-relative y of the tap. Taps at or
		// below that line, or at or above 0, are left unhandled.
		if (y >= location[1]-titleHeight || y <= 0) {
			return false;
		}
		scaleInAnimation();
		return true;
	}

	/**
	 * 供属性动画"h"调用，设置头图高度
	 */
	public void setH(int h) {
		// ObjectAnimator calls this public setter for the property "h" on every frame.
		topViewParam.height = h;
		topView.setLayoutParams(topViewParam);
	}
	
	/**
	 * Toggles only from an exact bound, expanding from topMiniHeight or collapsing from
	 * contentHeight; at an in-between height nothing is animated. Both scrolls are reset first.
	 */
	public void scaleInAnimation() {
		topView.scrollTo(0, 0);
		scrollView.scrollTo(0, 0);
		if (topViewParam.height == topMiniHeight) {
			cancelAnimator();
			int[] params = new int[]{topViewParam.height, contentHeight};
			animator = ObjectAnimator.ofInt(this, "h",
					params).setDuration(totalPlayTime - currentPlayTime);
			
			animator.setInterpolator(new AccelerateInterpolator());
			animator.addListener(this);
			animator.addUpdateListener(this);
			animator.start();
			scaleListener.onClickStart();
		} else if (topViewParam.height == contentHeight){
			cancelAnimator();
			int[] params = new int[]{topViewParam.height, topMiniHeight};
			animator = ObjectAnimator.ofInt(this, "h",
					params).setDuration(totalPlayTime - currentPlayTime);
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.addListener(this);
			animator.addUpdateListener(this);
			animator.start();
			scaleListener.onClickEnd();
		}
	}
	
	/**
	 * Replacing the listener also drops the default fade of exceptView.
	 */
	public void setScaleListener(ScaleListener scaleListener) {
		this.scaleListener = scaleListener;
	}

	/**
	 * Applies to animations and fades created after the call.
	 */
	public void setTotalPlayTime(long totalPlayTime) {
		this.totalPlayTime = totalPlayTime;
	}
	
}
