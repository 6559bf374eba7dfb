/*
 * Drop-animation end handler. If drag info exists, it drops the drag view reference, finishes the
 * drop only while the dragged cell is still attached to a parent, then clears dragInfo.
 */
package com.obvitix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class FloatingLayer$18 extends AnimatorListenerAdapter {
    final FloatingLayer layer;

    FloatingLayer$18(FloatingLayer layer) {
        this.layer = layer;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (this.layer.dragInfo != null) {
            this.layer.dragView = null;
            View child = this.layer.dragInfo.cell;
            if (child != null && child.getParent() != null) {
                this.layer.finishDrop(this.layer.dragInfo);
            }
            this.layer.dragInfo = null;
        }
        // Disappearing children are cleared on both the layer and its cell layout's shortcut
        // container, whether or not drag info was set.
        this.layer.clearDisappearingChildren();
        this.layer.cellLayout.getShortcutsAndWidgets().clearDisappearingChildren();
    }
}
