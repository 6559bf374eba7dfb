/*
 * At the very start of the animation rather than its end, this listener hides the captured view
 * with GONE and removes it from the expand layer.
 */
package com.obvitix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class FloatingLayer$15 extends AnimatorListenerAdapter {
    final FloatingLayer layer;
    final View view;

    FloatingLayer$15(FloatingLayer layer, View view) {
        this.layer = layer;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        this.view.setVisibility(8);
        this.layer.expandLayer.removeView(this.view);
    }
}
