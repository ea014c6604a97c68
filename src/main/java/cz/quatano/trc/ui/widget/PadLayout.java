/*
 * Arranges children in a grid of equal cells, rowCount by columnCount, read from the platform
 * rowCount and columnCount attributes with 1 as the default. The constructor adds rowCount-1 and
 * columnCount-1 plain views tagged "row" and "col" and painted in the divider color. onLayout
 * places those as 1dp lines on the cell boundaries and puts every other visible child into the
 * next cell in row-major order, with columns mirrored in right-to-left layouts. Children are
 * measured with exact specs during layout.
 */
package cz.quatano.trc.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.trc.R;
import cz.mibebex.ui.UiUtil;

/**
 * A container view placing its children in a grid with divider lines.
 */
public class PadLayout extends ViewGroup {

	private int rowCount;
	private int columnCount;

	public PadLayout(Context context) {
		this(context, null);
	}

	public PadLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PadLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		int[] attrIds = {android.R.attr.rowCount, android.R.attr.columnCount};
		TypedArray attributes = context.obtainStyledAttributes(attrs, attrIds, defStyle, 0);
		rowCount = attributes.getInt(0, 1);
		columnCount = attributes.getInt(1, 1);
		attributes.recycle();

		// add "fake" views for drawing the dividers (divider color resource)
		for (int i = 0; i < rowCount - 1; i++) {
			View view = new View(getContext());
			view.setTag("row");
			view.setBackgroundColor(getResources().getColor(R.color.keyboard_divider));
			addView(view);
		}
		for (int i = 0; i < columnCount - 1; i++) {
			View view = new View(getContext());
			view.setTag("col");
			view.setBackgroundColor(getResources().getColor(R.color.keyboard_divider));
			addView(view);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();
		boolean rtl = false;
		if (Build.VERSION.SDK_INT >= 17)
			rtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

		int availableWidth = Math.round((right - left - paddingLeft - paddingRight));
		int availableHeight = Math.round((bottom - top - paddingTop - paddingBottom));
		// Integer division drops the remainder, so 302px over 3 columns gives 100px cells and
		// leaves 2px unused at the end.
		int cellWidth = availableWidth / columnCount;
		int cellHeight = availableHeight / rowCount;

		float dividerSize = UiUtil.dpToPx(getContext(), 1f);

		int rowDivider = 1;
		int colDivider = 1;

		int row = 0;
		int col = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				int l, t, r, b;
				if ("row".equals(child.getTag())) {
					l = 0; r = right - left;
					// Centers the divider on the boundary: with no padding, cellHeight 100 and a
					// 3px divider, t = (int) 98.5 = 98 and b = 101. Row dividers span the full
					// width and ignore horizontal padding.
					t = (int) (paddingTop + rowDivider * cellHeight - dividerSize / 2f);
					b = (int) (t + dividerSize);
					rowDivider ++;
				} else if ("col".equals(child.getTag())) {
					t = 0; b = bottom - top;
					l = (int) (paddingLeft + colDivider * cellWidth - dividerSize / 2f);
					r = (int) (l + dividerSize);
					colDivider++;
				} else {
					MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
					t = paddingTop + lp.topMargin + row * cellHeight;
					b = t - lp.topMargin - lp.bottomMargin + cellHeight;
					// In RTL, column 0 is placed in the last cell, so 3 columns map col 0, 1, 2 to
					// cells 2, 1, 0.
					l = paddingLeft + lp.leftMargin + (rtl? (columnCount - 1 - col) : col) * cellWidth;
					r = l - lp.leftMargin - lp.rightMargin + cellWidth;
					col++;
					// With 3 columns, col 2 becomes 3, which moves row down by 1, and col then
					// resets to 0. Row wraps modulo rowCount, so children beyond rows*columns
					// reuse cells from the top.
					row = (row + col / columnCount) % rowCount;
					col %= columnCount;
				}

				int width = r - l;
				int height = b - t;
				// Only re-measures when the cell size differs from the last measurement.
				if (width != child.getMeasuredWidth() || height != child.getMeasuredHeight())
					child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
				child.layout(l, t, r, b);
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setEnabled(enabled);
			// Dividers are children too, so they fade to 0.7 alpha as well.
			getChildAt(i).setAlpha(enabled? 1 : .7f);
		}
	}

	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// Keeps the MarginLayoutParams cast in onLayout valid, because children with other params
		// are converted through generateLayoutParams(LayoutParams).
		return p instanceof MarginLayoutParams;
	}

}
