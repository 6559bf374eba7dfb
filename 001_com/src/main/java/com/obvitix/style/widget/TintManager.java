/*
 * Adds the translucent status and navigation flags to an activity's window on request, and holds
 * that activity until destroy() clears the reference.
 */
package com.obvitix.style.widget;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Makes an activity's system bars translucent, so its own background shows behind them.
 */
public class TintManager {
    private Activity activity;

    public void apply(Activity activity, boolean translucentStatus, boolean translucentNavigation) {
        this.activity = activity;
        if (translucentStatus) {
            // addFlags only sets bits, so passing false leaves any flag that was set earlier in
            // place.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (translucentNavigation) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    public void destroy() {
        activity = null;
    }
}
