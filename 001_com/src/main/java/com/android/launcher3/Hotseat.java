package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row of apps under the workspace's pages, the same on every page.
 */
public class Hotseat extends LinearLayout {

    public Hotseat(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public int getCellHeight() {
        return getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    }
}
