package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;

import com.valvavio.launcher.model.GridSettings;

public class FolderOriginPagedView extends PagedViewBase {
	
    public FolderOriginPagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        GridSettings gridSettings = LauncherConstants.getInstance().getGridSettings();
        maxColumns = gridSettings.maxColumns;
    	maxRows = gridSettings.maxRows;
    	maxItemsPerPage = maxColumns * maxRows;
    }

    /**
     * Grows the grid one dimension at a time until count fits, or shrinks it while a row or column
     * can be removed. A full page skips the loop and uses the maximum grid.
     */
    @Override
    public void setupContentDimensions(int count) {
        contentCount = count;

        boolean done;
        if (count >= maxItemsPerPage) {
            columns = maxColumns;
            rows = maxRows;
            done = true;
        } else {
            done = false;
        }

        while (!done) {
            int oldColumns = columns;
            int oldRows = rows;

            if (rows * columns < count) {
                // Current screen has no space, improve one dimension at a time
                // maintaining the original screen's aspect ratio.
                if ((columns > rows && rows != maxRows) || columns >= maxColumns) {
                    if (rows < maxRows) {
                        rows++;
                    }
                } else {
                    columns++;
                }

                // This guarantees at least one row, so a zero-row start can grow.
                if (rows == 0) {
                   rows++;
                }
            } else if ((rows - 1) * columns >= count && rows >= columns) {
                // Current screen has too much free space, remove a row.
                rows = Math.max(0, rows - 1);
            } else if ((columns - 1) * rows >= count) {
                // Current screen has too much free space, remove a column.
                columns = Math.max(0, columns - 1);
            }

            // Stop once a pass no longer changes the grid
            done = oldColumns == columns && oldRows == rows;
        }

        // Update each page
        final int numPages = getPageCount();
        // Every existing page is resized to the same grid.
        for (int i = numPages - 1; i >= 0; i--) {
            CellLayout page = getPageAt(i);
            page.setGridSize(columns, rows);
        }
    }

    
    @Override
    public CellLayout createPage() {
    	DeviceProfile grid = ((Launcher) getContext()).getDeviceProfile();
    	
        CellLayout page = new CellLayout(getContext());
        
        // Custom cell layout dimensions for folder view.
        if (LauncherConstants.useCompactLayout())
            page.setCellDimensions(grid.cellWidth, grid.cellHeight * 2 + grid.folderPreviewSize - 3);
        else
            page.setCellDimensions(grid.cellWidth, grid.cellHeight * 2 + grid.folderPreviewSize + 11);
        
        page.setIsFolder(true);
        page.getShortcutsAndWidgets().setMotionEventSplittingEnabled(false);
        page.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);

        page.setInvertIfRtl(true);
        page.setGridSize(columns, rows);
        addView(page, -1, createDefaultLayoutParams());
        return page;
    }
}
