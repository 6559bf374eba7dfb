package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A full-window layer of the launcher that other views are put into.
 */
public class LauncherBaseView extends FrameLayout {

    /**
     * Layout inflation calls this two-argument constructor.
     */
    public LauncherBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
