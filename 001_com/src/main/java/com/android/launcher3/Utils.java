package com.android.launcher3;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/** Window measures: the screen facts the launcher's panels lay out by. */
public final class Utils {

    /** The navigation bar's height in pixels, 0 where there is none. */
    public static int navigationBarHeight;

    private Utils() {}

    /** A screen at least twice as long as it is wide. */
    public static boolean isTallScreen() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // The check works in either orientation: 1080x2160 counts (2160 ≥ 2 × 1080), but 1080x1920
        // does not.
        return Math.max(dm.widthPixels, dm.heightPixels) >= 2 * Math.min(dm.widthPixels, dm.heightPixels);
    }

    /** A screen no longer than 800 px. */
    public static boolean isSmallScreen() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // This is the longer side in pixels, so 480x800 is small and 720x1280 is not.
        return Math.max(dm.widthPixels, dm.heightPixels) <= 800;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Identifier 0 means the platform has no such dimen, and the height is then 0.
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }
}
