package com.android.launcher3;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen facts the launcher's panels lay out by.
 */
public final class Utils {

    private Utils() {}

    /** A screen at least twice as long as it is wide. */
    public static boolean isTallScreen() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return Math.max(dm.widthPixels, dm.heightPixels) >= 2 * Math.min(dm.widthPixels, dm.heightPixels);
    }
}
