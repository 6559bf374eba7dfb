package com.android.launcher3;

import android.content.Context;

/** Window measures. */
public final class Utils {

    /** The navigation bar's height in pixels, 0 where there is none. */
    public static int navigationBarHeight;

    private Utils() {}

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }
}
