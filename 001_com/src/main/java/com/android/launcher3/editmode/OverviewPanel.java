package com.android.launcher3.editmode;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/** The edit-mode button row, scrolled sideways when its buttons are wider than the screen. */
public class OverviewPanel extends HorizontalScrollView {
    /**
     * This is the constructor the layout inflater calls.
     */
    public OverviewPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
