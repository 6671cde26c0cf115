package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 自动换行的布局(标签用): 从左往右排, 一行放不下就换到下一行; 同一行和行与行之间都隔6dp
 */
public class FlowLayout extends ViewGroup {

	private int spacing;

	/** 每行的子View, onMeasure算好, onLayout用 */
	private final ArrayList<ArrayList<View>> lines = new ArrayList<ArrayList<View>>();
	private final ArrayList<Integer> lineWidths = new ArrayList<Integer>();
	private final ArrayList<Integer> lineHeights = new ArrayList<Integer>();

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = (int) (6 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With no width limit nothing wraps; all children go on one line.
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		lines.clear();
		lineWidths.clear();
		lineHeights.clear();
		ArrayList<View> line = new ArrayList<View>();
		int lineWidth = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// measureChild takes this layout's padding off the spec.
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			int needWidth = line.isEmpty() ? childWidth : lineWidth + spacing + childWidth;
			// 放不下: 另起一行
			if (!line.isEmpty() && needWidth > maxLineWidth) {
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
		}
		if (!line.isEmpty()) {
			lines.add(line);
			lineWidths.add(lineWidth);
			lineHeights.add(lineHeight);
		}

		int contentWidth = 0, contentHeight = 0;
		for (int i = 0; i < lines.size(); i++) {
			contentWidth = Math.max(contentWidth, lineWidths.get(i));
			// Spacing goes only between lines, not above the first.
			contentHeight += lineHeights.get(i) + (i > 0 ? spacing : 0);
		}
		// resolveSize keeps the result within an EXACTLY or AT_MOST spec.
		int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses the lines built by the last onMeasure.
		int y = getPaddingTop();
		for (int i = 0; i < lines.size(); i++) {
			ArrayList<View> line = lines.get(i);
			int lineHeight = lineHeights.get(i);
			int x = 0;
			for (View child : line) {
				int childWidth = child.getMeasuredWidth();
				int childHeight = child.getMeasuredHeight();
				int left = getPaddingLeft() + x;
				// Shorter children are centered vertically in their line.
				int top = y + (lineHeight - childHeight) / 2;
				child.layout(left, top, left + childWidth, top + childHeight);
				x += childWidth + spacing;
			}
			y += lineHeight + spacing;
		}
	}
}
