/*
 * On animation end, calls access$2100 on the layer with null, -1, -1, zero floats and null, then
 * closes the layer if closePending is set.
 */
package com.obvitix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class FloatingLayer$12 extends AnimatorListenerAdapter {
    final FloatingLayer layer;

    FloatingLayer$12(FloatingLayer layer) {
        this.layer = layer;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        FloatingLayer.access$2100(this.layer, null, -1, -1, 0.0f, 0.0f, null);
        if (this.layer.closePending) {
            this.layer.close();
        }
    }
}
