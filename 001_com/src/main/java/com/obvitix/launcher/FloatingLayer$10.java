/*
 * Listener for the expand layer's show or hide animation, with the direction fixed by the show
 * flag given at construction. Showing scrolls the scroll view back to the top and hides the
 * indicator as the animation starts, then marks the layer expanded when it ends. Hiding restores
 * the indicator and the collapsed state only at the end.
 */
package com.obvitix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class FloatingLayer$10 extends AnimatorListenerAdapter {
    final FloatingLayer layer;
    final boolean show;

    FloatingLayer$10(FloatingLayer layer, boolean z) {
        this.layer = layer;
        this.show = z;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (this.show) {
            this.layer.scrollView.smoothScrollTo(0, 0);
            this.layer.expandLayer.indicatorVisible = false;
            this.layer.expandLayer.invalidate();
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (this.show) {
            this.layer.expandLayer.indicatorVisible = false;
            this.layer.expandLayer.expanded = true;
            return;
        }
        this.layer.expandLayer.indicatorVisible = true;
        this.layer.expandLayer.expanded = false;
        // Rest-seat folders are made visible again only when no target folder is set.
        if (this.layer.targetFolder == null) {
            this.layer.setRestSeatFolderVisibility(true);
        }
        this.layer.expandLayer.invalidate();
    }
}
