/*
 * At animation start, hides the captured view with GONE, removes it from the expand layer and
 * clears the layer's disappearing children, so no removal transition of it stays on screen.
 */
package com.obvitix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class FloatingLayer$7 extends AnimatorListenerAdapter {
    final FloatingLayer layer;
    final View val$view;

    FloatingLayer$7(FloatingLayer layer, View view) {
        this.layer = layer;
        this.val$view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        this.val$view.setVisibility(8);
        this.layer.expandLayer.removeView(this.val$view);
        this.layer.expandLayer.clearDisappearingChildren();
    }
}
