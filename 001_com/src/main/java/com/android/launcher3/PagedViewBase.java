package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A folder's pages: a grid of columns × rows that grows with the folder up to maxColumns ×
 * maxRows, and as many pages of it as the items need.
 */
public abstract class PagedViewBase extends PagedView {
    protected int maxColumns;
    protected int maxRows;
    protected int maxItemsPerPage;
    protected int contentCount;
    protected int columns;
    protected int rows;
    /** The view whose area the pages may take at most (DeviceProfile.getPadding). */
    protected int pageSpec = R.id.workspace;
    protected Folder folder;
    protected PageIndicator pageIndicator;
    private int fixedWidth;
    private int fixedHeight;

    public PagedViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets columns and rows for count items. */
    public abstract void setupContentDimensions(int count);

    /** Adds a page of the current grid. */
    public abstract CellLayout createPage();

    protected ViewGroup.LayoutParams createDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** Lays the views out in reading order, page after page. */
    public void arrangeChildren(List<View> views) {
        removeAllViews();
        // Columns and rows must be set before the first createPage, because a page takes the
        // current grid.
        setupContentDimensions(views.size());
        CellLayout page = createPage();
        for (int i = 0; i < views.size(); i++) {
            // Starts a new page every maxItemsPerPage items. With 9 per page and 3 columns, item i
            // = 10 goes on page 2 at rank 1, which is cell (1, 0). An empty list still leaves one
            // empty page.
            if (i > 0 && i % maxItemsPerPage == 0) {
                page = createPage();
            }
            int rank = i % maxItemsPerPage;
            page.addView(views.get(i), new CellLayout.LayoutParams(rank % columns, rank / columns, 1, 1));
        }
    }

    public int getPageCount() {
        return getChildCount();
    }

    public CellLayout getPageAt(int index) {
        return (CellLayout) getChildAt(index);
    }

    public int getDesiredWidth() {
        // Reads page 0; arrangeChildren always makes at least one page.
        return getPaddingLeft() + getPaddingRight() + columns * getPageAt(0).getCellWidth();
    }

    public int getDesiredHeight() {
        return getPaddingTop() + getPaddingBottom() + rows * getPageAt(0).getCellHeight();
    }

    /** The height of a full page: maxRows rows. */
    public int getFolderMaxPagedViewHeight() {
        return getPaddingTop() + getPaddingBottom() + maxRows * getPageAt(0).getCellHeight();
    }

    public CellLayout getCurrentCellLayout() {
        return getPageAt(getCurrentPage());
    }

    public void setFixedSize(int width, int height) {
        fixedWidth = width;
        fixedHeight = height;
    }

    public void setFolder(Folder folder) {
        this.folder = folder;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and takes the size from setFixedSize, which is 0 × 0 until it
        // has been called.
        super.onMeasure(MeasureSpec.makeMeasureSpec(fixedWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY));
    }
}
