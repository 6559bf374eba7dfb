/*
 * At animation end, passes the captured view to FloatingLayer.access$700 and then removes the view
 * from the floating cell layout.
 */
package com.obvitix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class FloatingLayer$17 extends AnimatorListenerAdapter {
    final FloatingLayer layer;
    final View view;

    FloatingLayer$17(FloatingLayer layer, View view) {
        this.layer = layer;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        FloatingLayer.access$700(this.layer, this.view);
        this.layer.cellLayout.removeView(this.view);
    }
}
