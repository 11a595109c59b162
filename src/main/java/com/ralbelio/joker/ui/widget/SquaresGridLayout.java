/*
 * The owner gives the row width through setParentWidth and optionally the row view through
 * setParent. squareSize takes that width less the row's horizontal padding, or the measure spec's
 * width when none is usable, and divides it by three. onMeasure sizes every child as that exact
 * square and the grid as whole rows. onLayout then places each child by its index.
 */
package com.ralbelio.joker.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out as equal squares, three to a row, across the width of the list less the
 * row's padding.
 */
public class SquaresGridLayout extends ViewGroup {
	private static final int COLUMNS = 3;

	/**
	 * The row view whose left and right padding are taken off the given width; may stay null.
	 */
	private View mParent = null;
	private int mParentWidth = 0;

	public SquaresGridLayout(Context context) {
		super(context);
	}

	public SquaresGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void reset() {
		// Removes the children only; the parent and width settings stay.
		removeAllViews();
	}

	public void setParent(View parent) {
		mParent = parent;
	}

	public void setParentWidth(int parentWidth) {
		mParentWidth = parentWidth;
	}

	private int squareSize(int widthMeasureSpec) {
		int width = mParentWidth;
		// Padding is subtracted only when a width was given.
		if (width > 0 && mParent != null) {
			width -= mParent.getPaddingLeft() + mParent.getPaddingRight();
		}
		// Falls back to the spec when no width was given or the padding used it all up.
		if (width <= 0) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		// Example: width 1000 with padding 20 each side gives 960 / 3 = 320; with 1001 the
		// remainder is dropped, giving 333.
		return width / COLUMNS;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = squareSize(widthMeasureSpec);
		int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(spec, spec);
		}
		// Ceiling division: 4 children need 2 rows; no children give a height of 0.
		int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
		// The width is three squares whatever the child count, ignoring the spec's mode.
		setMeasuredDimension(size * COLUMNS, size * rows);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// No spacing between cells: child 4 goes to column 1, row 1, at one square right and
			// one square down.
			int left = (i % COLUMNS) * child.getMeasuredWidth();
			int top = (i / COLUMNS) * child.getMeasuredHeight();
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}
}
