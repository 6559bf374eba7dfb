package com.obvitix.style.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The tab strip of the tabbed action bar (AppResources.Layout.custom_tab). Nothing here fills it
 * with tabs.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * For building the strip in code.
     */
    public PagerSlidingTabStrip(Context context) {
        super(context);
    }

    /**
     * Used when the strip is inflated from a layout.
     */
    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
