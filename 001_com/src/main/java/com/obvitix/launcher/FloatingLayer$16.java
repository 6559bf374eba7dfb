/*
 * Ending listener for moving one view into a given cell of the floating layout. It zeroes the
 * view's position and translation and passes it to access$1700. It then writes the target cell
 * into both the real and the temporary cell fields of the layout params, and adds the view to the
 * cell layout with the launcher as its click listener.
 */
package com.obvitix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class FloatingLayer$16 extends AnimatorListenerAdapter {
    final int val$cellX;
    final int val$cellY;
    final boolean val$clearTarget;
    final CellLayoutParams val$info;
    final FloatingLayer layer;
    final boolean val$resetDrag;
    final View val$view;

    FloatingLayer$16(FloatingLayer layer, View view, CellLayoutParams lVar, int i, int i2, boolean z, boolean z2) {
        this.layer = layer;
        this.val$view = view;
        this.val$info = lVar;
        this.val$cellX = i;
        this.val$cellY = i2;
        this.val$clearTarget = z;
        this.val$resetDrag = z2;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.val$view.setX(0.0f);
        this.val$view.setY(0.0f);
        this.val$view.setTranslationX(0.0f);
        this.val$view.setTranslationY(0.0f);
        FloatingLayer.access$1700(this.val$view);
        this.val$info.cellX = this.val$cellX;
        this.val$info.tmpCellX = this.val$cellX;
        this.val$info.cellY = this.val$cellY;
        this.val$info.tmpCellY = this.val$cellY;
        this.val$view.setOnClickListener(this.layer.launcher);
        this.layer.cellLayout.addViewToCellLayout(this.val$view, 0, this.val$view.getId(), this.val$info, true);
        // Frees the reservation set on this cell before the move began, so later cell searches may
        // pick it again.
        this.layer.reservedCells[this.val$cellX][this.val$cellY] = 0;
        // The caller chooses clearTarget and resetDrag; with clearTarget the expand layer's
        // disappearing children are dropped as well.
        if (this.val$clearTarget) {
            this.layer.clearTarget(this.val$cellX, this.val$cellY);
            this.layer.expandLayer.clearDisappearingChildren();
        }
        if (this.val$resetDrag) {
            FloatingLayer.access$2100(this.layer, null, -1, -1, 0.0f, 0.0f, null);
        }
        // Scale is restored last, once the view is placed.
        this.val$view.setScaleX(1.0f);
        this.val$view.setScaleY(1.0f);
    }
}
