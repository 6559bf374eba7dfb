/*
 * Drop-animation end handler: when drag info exists it clears the drag view, finishes the drop
 * only if the dragged cell still has a parent, and clears dragInfo. Disappearing children are then
 * cleared on the layer and its shortcut container.
 */
package com.obvitix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class FloatingLayer$2 extends AnimatorListenerAdapter {
    final FloatingLayer layer;

    FloatingLayer$2(FloatingLayer layer) {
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
        this.layer.clearDisappearingChildren();
        this.layer.cellLayout.getShortcutsAndWidgets().clearDisappearingChildren();
        // As the last step, access$3000 is called with false only while the expand layer is
        // expanded.
        if (this.layer.expandLayer.expanded) {
            FloatingLayer.access$3000(this.layer, false);
        }
    }
}
