package com.android.launcher3;

import android.content.Context;

import com.valvavio.launcher.model.external.ExternalResources;

/**
 * Display helpers: titles as shown, and density conversion.
 */
public final class DisplayUtils {

    private DisplayUtils() {}

    /**
     * The title as shown: a stored resource name (such as a category folder's) is looked up,
     * with the external translations first; any other title shows as it is.
     */
    public static CharSequence getDisplayTitle(Context context, String title) {
        return ExternalResources.getLocalizedStringByName(context, title);
    }

    public static int dipToPx(Context context, float dip) {
        // The result is rounded to the nearest pixel: 8 dp at density 2.625 is 21 px.
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }
}
