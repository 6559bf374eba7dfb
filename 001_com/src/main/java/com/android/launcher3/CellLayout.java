/*
 * Lays children out on a countX by countY grid of equal cells: each child's LayoutParams give its
 * top-left cell and its span, onMeasure sizes it to exactly span times the cell size, and onLayout
 * places it at the padding plus cell index times cell size. On a page not marked as a folder, each
 * measure pass recomputes the cell size from the space inside the padding; a folder page keeps
 * what setCellDimensions set. Children must carry CellLayout.LayoutParams, because
 * checkLayoutParams refuses any other kind.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page of the workspace: a grid of equal cells, each child placed by its LayoutParams.
 */
public class CellLayout extends ViewGroup {

    /**
     * Both counts start at 1 and must stay above zero, since onMeasure divides by them on a
     * non-folder page.
     */
    private int countX = 1;
    private int countY = 1;
    private int cellWidth;
    private int cellHeight;
    /** A folder's page keeps the cell size it was given; a workspace page shares its size out. */
    private boolean isFolder;
    private boolean invertIfRtl;

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGridSize(int x, int y) {
        countX = x;
        countY = y;
        requestLayout();
    }

    /**
     * On a non-folder page the next onMeasure overwrites these values, so they only last on a
     * folder page.
     */
    public void setCellDimensions(int width, int height) {
        cellWidth = width;
        cellHeight = height;
        requestLayout();
    }

    /**
     * Calls no requestLayout, so the change takes effect at the next measure pass.
     */
    public void setIsFolder(boolean folder) {
        isFolder = folder;
    }

    /** Columns count from the right in a right-to-left layout. */
    public void setInvertIfRtl(boolean invert) {
        invertIfRtl = invert;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public int getCountX() {
        return countX;
    }

    public int getCountY() {
        return countY;
    }

    /** The child that covers the cell x, y, or null. */
    public View getChildAt(int x, int y) {
        // Scans the children in order and returns the first whose span covers the cell; a child at
        // cellX 1 with spanX 2 covers columns 1 and 2.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (x >= lp.cellX && x < lp.cellX + lp.spanX && y >= lp.cellY && y < lp.cellY + lp.spanY) {
                return child;
            }
        }
        return null;
    }

    public ViewGroup getShortcutsAndWidgets() {
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (!isFolder) {
            // Integer division drops the remainder: a width of 1081 with no padding and countX 4
            // gives 270, leaving 1 px unused at the right.
            cellWidth = (width - getPaddingLeft() - getPaddingRight()) / countX;
            cellHeight = (height - getPaddingTop() - getPaddingBottom()) / countY;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // A child spanning 2 by 1 on 270 by 300 cells is measured at exactly 540 by 300.
            child.measure(MeasureSpec.makeMeasureSpec(cellWidth * lp.spanX, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight * lp.spanY, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Mirrors the column: with countX 4, cellX 0 and spanX 2 give x = 2, so the child
            // fills the two rightmost columns.
            int x = invertIfRtl && getLayoutDirection() == LAYOUT_DIRECTION_RTL ? countX - lp.cellX - lp.spanX : lp.cellX;
            int left = getPaddingLeft() + x * cellWidth;
            int top = getPaddingTop() + lp.cellY * cellHeight;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // A child added without params starts at cell 0, 0 with a 1 by 1 span.
        return new LayoutParams(0, 0, 1, 1);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int cellX;
        public int cellY;
        public int spanX;
        public int spanY;

        public LayoutParams(int cellX, int cellY, int spanX, int spanY) {
            // The MATCH_PARENT sizes go unused, because onMeasure sizes children from their spans.
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.spanX = spanX;
            this.spanY = spanY;
        }
    }
}
