/*
 * Lays out a folder's items as a series of pages that share one grid, at most 3 columns by 3 rows,
 * and creates each page with the folder cell size. Most page-listener and lifecycle calls are
 * passed straight on to the owning `folder`, which must be set before any of them run. The view
 * accepts drops, with bounds worked out from the folder's padding and footer, but it does not
 * start drags itself.
 */
package com.android.launcher3;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class FolderLewaPagedView extends PagedViewBase implements UninstallDropTarget.DropTargetListener,
		DragController.DragListener, DragSource, PageContainer {

	public FolderLewaPagedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The grid is fixed at 3x3, so a full page holds 9 items.
		maxColumns = 3;
		maxRows = 3;
		maxItemsPerPage = maxColumns * maxRows;

	}

	@Override
	public void setupContentDimensions(int count) {
		this.contentCount = count;

		// Columns always stay at `maxColumns`; only the row count shrinks when there are fewer
		// items than fill one page.
		if (count >= maxItemsPerPage) {
			this.columns = maxColumns;
			this.rows = maxRows;
		} else {
			this.columns = maxColumns;
			// Rows round up, so 5 items give (4 / 3) + 1 = 2 rows. With 0 items, Java integer
			// division gives -1 / 3 = 0, so there is still 1 row.
			this.rows = ((count - 1) / maxColumns) + 1;
			if (rows > maxRows) {
				rows = maxRows;
			}
		}

		
		// Every page that already exists gets the new grid, so all pages stay the same size as the
		// item count changes.
		for (int i = getPageCount() - 1; i >= 0; i--) {
			CellLayout page = getPageAt(i);
			page.setGridSize(columns, rows);
		}

	}

	@Override
	public CellLayout createPage() {
		CellLayout newPage = new CellLayout(getContext());
		int cellWidth = getResources().getDimensionPixelSize(
				R.dimen.folder_cell_width);
		int cellHeight = getResources().getDimensionPixelSize(
				R.dimen.folder_cell_height);
		newPage.setCellDimensions(cellWidth, cellHeight);
		newPage.setIsFolder(true);
		newPage.getShortcutsAndWidgets()
				.setMotionEventSplittingEnabled(false);
		newPage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		newPage.setInvertIfRtl(true);
		// New pages take the current grid, so `setupContentDimensions` should run first for a new
		// page to match the others.
		newPage.setGridSize(columns,rows);
		// Index -1 adds the page after the existing ones.
		addView(newPage, -1, new PagedView.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT));
		return newPage;
	}

	@Override
	public PageIndicator getPageIndicator() {
		return pageIndicator;

	}

	@Override
	public void addPageListener(PageListener pageListener) {

		folder.addPageListener(pageListener);

	}

	@Override
	public boolean removePageListener(PageListener pageListener) {
		return folder.removePageListener(pageListener);

	}

	@Override
	public void setPageListener(PageListener pageListener) {

		folder.setPageListener(pageListener);

	}

	@Override
	public boolean isPagingEnabled() {
		return true;
	}

	@Override
	public void onDragOver(PageListener target, PointF touchXY) {

	}

	@Override
	public void addPageListenerFirst(PageListener pageListener) {
		folder.addPageListenerFirst(pageListener);

	}

	@Override
	public void removePageListenerFirst(PageListener pageListener) {
		folder.removePageListenerFirst(pageListener);
	}

	@Override
	public void setDropBounds(Rect rect) {
		getHitRect(rect);
		// The left and right edges sit inside the folder's and the content's padding plus
		// `folder_external_width` on each side.
		rect.left = folder.getContent().getPaddingLeft()
				+ folder.getPaddingLeft()
				+ getResources().getDimensionPixelSize(
						R.dimen.folder_external_width);
		int width =  folder.getWidth();
		rect.right = width- folder.getContent().getPaddingRight() - folder.getPaddingRight() - getResources().getDimensionPixelSize(
				R.dimen.folder_external_width);
		// The vertical span starts at the folder's footer height and runs for the pager's desired
		// height plus `folder_external_height`.
		rect.top=folder.getFooterHeight();
		rect.bottom=folder.getFooterHeight()+getDesiredHeight()+getResources().getDimensionPixelSize(
				R.dimen.folder_external_height);

	}

	@Override
	public boolean isDropTarget() {
		return true;
	}

	@Override
	public boolean isDragEnabled() {
		return false;
	}

	@Override
	public boolean isDragReady() {
		return true;
	}

	@Override
	public void onDrop(DragSource source, Object item, int dropAction) {
		
		
	}

	@Override
	public void onDragStart(DragSource source, Object info, int dragAction) {

	}

	@Override
	public void onDropCompleted(View target, DragInfo dragInfo, boolean success) {

	}

	@Override
	public void onDragEnd() {

	}

	@Override
	public void onDropView(View v, PageListener pager, boolean success,
			boolean flag) {
		folder.onDropView(v, pager, success, flag);

	}

	@Override
	public void clearPages() {
	    folder.clearPages();
        
	}

	@Override
	public void recycle() {
        folder.recycle();
        
	}

	@Override
	public void setInteractive(boolean interactive) {
        folder.setInteractive(interactive);
	    
	}

	@Override
	public float getIntrinsicIconScaleFactor() {
		return 1;
	}

}
