package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import xlk.hotel.helper.beijing.R;

/**
 * 自动换行的布局(标签用): 一行放不下就换到下一行
 * gravity: 每行的水平对齐; elementSpacing: 同一行的间距; lineSpacing: 行间距;
 * flowDirection: leftToRight / rightToLeft; 子View的layout_breakLine为true时在它后面换行
 */
public class FlowLayout extends ViewGroup {

	public static final int LEFT_TO_RIGHT = 0;
	public static final int RIGHT_TO_LEFT = 1;

	private int gravity = Gravity.LEFT | Gravity.TOP;
	private int elementSpacing;
	private int lineSpacing;
	private int flowDirection = LEFT_TO_RIGHT;

	/** 每行的子View, onMeasure算好, onLayout用 */
	private final ArrayList<ArrayList<View>> lines = new ArrayList<ArrayList<View>>();
	private final ArrayList<Integer> lineWidths = new ArrayList<Integer>();
	private final ArrayList<Integer> lineHeights = new ArrayList<Integer>();

	public FlowLayout(Context context) {
		this(context, null);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 默认间距6dp
		int defSpacing = (int) (6 * getResources().getDisplayMetrics().density);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
		gravity = a.getInt(R.styleable.FlowLayout_android_gravity, gravity);
		elementSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_elementSpacing, defSpacing);
		lineSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_lineSpacing, defSpacing);
		flowDirection = a.getInt(R.styleable.FlowLayout_flowDirection, LEFT_TO_RIGHT);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		lines.clear();
		lineWidths.clear();
		lineHeights.clear();
		ArrayList<View> line = new ArrayList<View>();
		int lineWidth = 0, lineHeight = 0;
		boolean breakAfter = false;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			int needWidth = line.isEmpty() ? childWidth : lineWidth + elementSpacing + childWidth;
			// 放不下或上一个要求换行: 另起一行
			if (!line.isEmpty() && (breakAfter || needWidth > maxLineWidth)) {
				lines.add(line);
				lineWidths.add(lineWidth);
				lineHeights.add(lineHeight);
				line = new ArrayList<View>();
				lineWidth = 0;
				lineHeight = 0;
				needWidth = childWidth;
			}
			line.add(child);
			lineWidth = needWidth;
			lineHeight = Math.max(lineHeight, childHeight);
			breakAfter = ((LayoutParams) child.getLayoutParams()).breakLine;
		}
		if (!line.isEmpty()) {
			lines.add(line);
			lineWidths.add(lineWidth);
			lineHeights.add(lineHeight);
		}

		int contentWidth = 0, contentHeight = 0;
		for (int i = 0; i < lines.size(); i++) {
			contentWidth = Math.max(contentWidth, lineWidths.get(i));
			contentHeight += lineHeights.get(i) + (i > 0 ? lineSpacing : 0);
		}
		int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int innerWidth = r - l - getPaddingLeft() - getPaddingRight();
		int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
		int y = getPaddingTop();
		for (int i = 0; i < lines.size(); i++) {
			ArrayList<View> line = lines.get(i);
			int lineWidth = lineWidths.get(i);
			int lineHeight = lineHeights.get(i);
			// 行的起点
			int offset = 0;
			if (horizontal == Gravity.CENTER_HORIZONTAL) {
				offset = (innerWidth - lineWidth) / 2;
			} else if (horizontal == Gravity.RIGHT) {
				offset = innerWidth - lineWidth;
			}
			int x = 0;
			for (View child : line) {
				int childWidth = child.getMeasuredWidth();
				int childHeight = child.getMeasuredHeight();
				int left = getPaddingLeft() + offset + x;
				if (flowDirection == RIGHT_TO_LEFT) {
					// 从右往左: 在本行里镜像
					left = getPaddingLeft() + offset + lineWidth - x - childWidth;
				}
				int top = y + (lineHeight - childHeight) / 2;
				child.layout(left, top, left + childWidth, top + childHeight);
				x += childWidth + elementSpacing;
			}
			y += lineHeight + lineSpacing;
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		/** 在这个子View后面换行 */
		public boolean breakLine = false;

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout_Layout);
			breakLine = a.getBoolean(R.styleable.FlowLayout_Layout_layout_breakLine, false);
			a.recycle();
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
