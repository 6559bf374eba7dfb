package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The home screen's pages, one CellLayout for each screen.
 */
public class Workspace extends PagedView {

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CellLayout addPage(int countX, int countY) {
        CellLayout page = new CellLayout(getContext());
        page.setGridSize(countX, countY);
        addView(page);
        return page;
    }

    public CellLayout getPage(int index) {
        return (CellLayout) getChildAt(index);
    }
}
