/*
 * Animator listener that, once its animation ends, clears the workspace's floating item by passing
 * null and false to setFloatingItem.
 */
package com.obvitix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class FloatingLayer$1 extends AnimatorListenerAdapter {
    final FloatingLayer layer;

    FloatingLayer$1(FloatingLayer layer) {
        this.layer = layer;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.layer.workspace.setFloatingItem((ItemInfo) null, false);
    }
}
