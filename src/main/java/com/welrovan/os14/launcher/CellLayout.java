/*
 * Lays children out on a grid with a fixed number of columns, where each child's
 * CellLayout.LayoutParams give its cell and span. onMeasure sizes every child to exactly its span
 * and makes the layout as tall as the lowest occupied row. onLayout then places each child at its
 * cell's top-left corner. Every child must carry CellLayout.LayoutParams, since both passes cast
 * to it.
 */
package com.welrovan.os14.launcher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A grid of equal cells: the columns share the width and each row is one cell height tall. A
 * child covers the cells its LayoutParams name.
 */
public class CellLayout extends ViewGroup {
    private final int mCountX;
    private int mCellHeight;

    public CellLayout(Context context, int countX) {
        super(context);
        mCountX = countX;
        // Cells are 96 dp tall until setCellHeight changes them.
        mCellHeight = Utilities.pxFromDp(96, getResources().getDisplayMetrics());
    }

    public void setCellHeight(int px) {
        mCellHeight = px;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division: 1080 px wide with 16 px padding on each side and 4 columns gives 1048
        // / 4 = 262, and any remainder stays unused at the right.
        int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / mCountX;
        int rows = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(lp.cellHSpan * cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.cellVSpan * mCellHeight, MeasureSpec.EXACTLY));
            // Rows reach down to the lowest cell any child covers, so a child at cellY 2 spanning
            // 1 row makes 3 rows. The incoming height spec is not consulted.
            rows = Math.max(rows, lp.cellY + lp.cellVSpan);
        }
        setMeasuredDimension(width, rows * mCellHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the same formula as onMeasure on the final bounds, so positions line up with the
        // measured sizes.
        int cellWidth = (r - l - getPaddingLeft() - getPaddingRight()) / mCountX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + lp.cellX * cellWidth;
            int top = getPaddingTop() + lp.cellY * mCellHeight;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int cellX;
        public int cellY;
        public int cellHSpan;
        public int cellVSpan;

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            // The MATCH_PARENT sizes passed up are not used for sizing; the cell spans decide it.
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }
    }
}
