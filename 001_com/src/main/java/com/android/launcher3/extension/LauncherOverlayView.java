/*
 * A LauncherBaseView whose constructors all end in the two-argument super call, so defStyle is
 * ignored, and which zeroes the top and bottom margins of any layout params it receives.
 */
package com.android.launcher3.extension;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.android.launcher3.LauncherBaseView;

public class LauncherOverlayView extends LauncherBaseView {

    public LauncherOverlayView(Context context) {
        this(context, null);
    }

    public LauncherOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LauncherOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    /**
     * Edits the caller's params object in place; params that are not MarginLayoutParams throw
     * ClassCastException.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        ((ViewGroup.MarginLayoutParams) params).topMargin = 0;
        ((ViewGroup.MarginLayoutParams) params).bottomMargin = 0;
        super.setLayoutParams(params);
    }
}
