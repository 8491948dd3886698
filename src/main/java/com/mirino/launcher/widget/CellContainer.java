/*
 * A ViewGroup that places its children on a columns-by-rows grid set by setGridSize. Each child's
 * CellLayoutParams give its first cell and its span, and onMeasure and onLayout size and place it
 * in whole cells of the padded area. getViewAt, findFreeSpace and cellAt let a caller turn a point
 * into a cell and check whether that cell is taken.
 */
package com.mirino.launcher.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page grid: each child covers w by h cells from cell (x, y).
 */
public class CellContainer extends ViewGroup {
    /**
     * Both start at 1 so that measure and layout never divide by zero before setGridSize is
     * called.
     */
    private int columns = 1;
    private int rows = 1;

    public CellContainer(Context context) {
        super(context);
    }

    public CellContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGridSize(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
        requestLayout();
    }

    public void addViewToGrid(View view, int x, int y, int w, int h) {
        addView(view, new CellLayoutParams(x, y, w, h));
    }

    /**
     * The first free cell, row by row; null when the page is full.
     */
    public Point findFreeSpace() {
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                Point cell = new Point(x, y);
                if (getViewAt(cell) == null) return cell;
            }
        }
        return null;
    }

    public View getViewAt(Point cell) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
            // A child covers x up to but not including x + w, and the same for y; a child at (1,
            // 0) with w = 2 answers for cells (1, 0) and (2, 0) but not (3, 0).
            if (cell.x >= lp.x && cell.x < lp.x + lp.w && cell.y >= lp.y && cell.y < lp.y + lp.h) {
                return child;
            }
        }
        return null;
    }

    /**
     * The cell under a point given in this view's coordinates, kept inside the grid.
     */
    public Point cellAt(float x, float y) {
        // With a width of 400 and 4 columns, x = 250 gives 250 * 4 / 400 = 2. Points before or
        // past an edge clamp to the first or last cell, and Math.max keeps the divisor nonzero
        // before the first layout sets a width.
        return new Point(Math.min(columns - 1, Math.max(0, (int) (x * columns / Math.max(1, getWidth())))),
                Math.min(rows - 1, Math.max(0, (int) (y * rows / Math.max(1, getHeight())))));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Integer division drops the leftover pixels: a width of 1000 over 3 columns gives cells
        // 333 wide and leaves one pixel unused on the right.
        int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / columns;
        int cellHeight = (height - getPaddingTop() - getPaddingBottom()) / rows;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(cellWidth * lp.w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight * lp.h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = (r - l - getPaddingLeft() - getPaddingRight()) / columns;
        int cellHeight = (b - t - getPaddingTop() - getPaddingBottom()) / rows;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + lp.x * cellWidth;
            int top = getPaddingTop() + lp.y * cellHeight;
            child.layout(left, top, left + lp.w * cellWidth, top + lp.h * cellHeight);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof CellLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new CellLayoutParams(0, 0, 1, 1);
    }

    static class CellLayoutParams extends ViewGroup.LayoutParams {
        final int x;
        final int y;
        final int w;
        final int h;

        CellLayoutParams(int x, int y, int w, int h) {
            // This container never reads the base width and height; only the cell span sets a
            // child's size.
            super(MATCH_PARENT, MATCH_PARENT);
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }
    }
}
