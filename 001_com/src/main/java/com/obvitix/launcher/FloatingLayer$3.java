/*
 * Listener for moving a view out of the floating layout that blocks clicks for its whole run. At
 * start it clears clickEnabled, detaches the drag view and resets the launcher's drag layer. At
 * end it tidies the expand layer, removes the view from the cell layout, makes it visible again
 * and restores clickEnabled.
 */
package com.obvitix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class FloatingLayer$3 extends AnimatorListenerAdapter {
    final FloatingLayer layer;
    final FloatingDragView val$state;
    final View val$view;

    FloatingLayer$3(FloatingLayer layer, FloatingDragView dragView, View view) {
        this.layer = layer;
        this.val$state = dragView;
        this.val$view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        this.layer.clickEnabled = false;
        this.val$state.detach();
        this.layer.launcher.getDragLayer().reset();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (this.val$state != null) {
            FloatingLayer.access$1700(this.val$state);
        }
        FloatingLayer.access$2300(this.layer, this.layer.expandLayer);
        // The boolean passed is whether the expand layer still has any child.
        FloatingLayer.access$2400(this.layer, this.layer.expandLayer, this.layer.expandLayer.getChildCount() > 0);
        this.layer.cellLayout.removeView(this.val$view);
        FloatingLayer.access$700(this.layer, this.val$view);
        this.val$view.setVisibility(0);
        // While the layer is expanded, access$3000 gets true when a target folder is set and false
        // otherwise; a collapsed layer skips the call.
        if (this.layer.expandLayer.expanded && this.layer.targetFolder != null) {
            FloatingLayer.access$3000(this.layer, true);
        } else if (this.layer.expandLayer.expanded && this.layer.targetFolder == null) {
            FloatingLayer.access$3000(this.layer, false);
        }
        this.layer.clickEnabled = true;
    }
}
