/*
 * Animation-end listener that passes its captured view to FloatingLayer.access$1700 and then
 * closes the layer, in that order.
 */
package com.obvitix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class FloatingLayer$14 extends AnimatorListenerAdapter {
    final FloatingLayer layer;
    final View view;

    FloatingLayer$14(FloatingLayer layer, View view) {
        this.layer = layer;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        FloatingLayer.access$1700(this.view);
        this.layer.close();
    }
}
