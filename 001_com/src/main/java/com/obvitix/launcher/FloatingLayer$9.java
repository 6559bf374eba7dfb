/*
 * Listener that finishes moving a shortcut icon into the target folder, whether the move animation
 * ends or is cancelled.
 */
package com.obvitix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class FloatingLayer$9 extends AnimatorListenerAdapter {
    final ShortcutIcon icon;
    final FloatingLayer layer;
    /**
     * Guards the finishing steps against running twice, since an Android animator that is
     * cancelled also reports its end afterwards.
     */
    private boolean moveFinished;


    FloatingLayer$9(FloatingLayer layer, ShortcutIcon icon) {
        this.layer = layer;
        this.icon = icon;
    }

    private void onMoveFinished() {
        if (this.moveFinished) {
            return;
        }
        this.moveFinished = true;
        this.layer.selectedViews.clear();
        // selectedViews is emptied before the icon is added to the target folder. The icon is then
        // marked checked and removed from the floating cell layout.
        this.layer.targetFolder.addIcon(this.icon);
        FloatingLayer.access$2400(this.layer, this.layer.expandLayer, this.layer.expandLayer.getChildCount() > 0);
        this.icon.setChecked(true);
        this.layer.cellLayout.removeView(this.icon);
        FloatingLayer.access$700(this.layer, this.icon);
        // access$3000 gets true only while the expand layer is expanded.
        if (this.layer.expandLayer.expanded) {
            FloatingLayer.access$3000(this.layer, true);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        onMoveFinished();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        onMoveFinished();
    }
}
