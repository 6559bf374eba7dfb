/*
 * Ending listener for the floating layer's closing animation: it hides the layer with GONE,
 * re-enables workspace drops and clears the floating item, passing true.
 */
package com.obvitix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class FloatingLayer$11 extends AnimatorListenerAdapter {
    final FloatingLayer layer;
    final int page;

    FloatingLayer$11(FloatingLayer layer, int i) {
        this.layer = layer;
        this.page = i;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.layer.setVisibility(8);
        this.layer.workspace.setIsDropEnabled(true);
        this.layer.workspace.setFloatingItem((ItemInfo) null, true);
        // The page switch and onClosed run only when All Apps is not open; otherwise the layer is
        // just left hidden.
        if (!this.layer.launcher.isAllAppsOpen()) {
            this.layer.workspace.setCurrentPage(this.page);
            this.layer.onClosed();
        }
    }
}
