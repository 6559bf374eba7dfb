/*
 * Runnable that turns a held touch on the floating cell layout into a long click on the icon under
 * the last touch point.
 */
package com.obvitix.launcher;

import android.view.View;

class FloatingLayer$13 implements Runnable {
    final FloatingLayer layer;

    FloatingLayer$13(FloatingLayer layer) {
        this.layer = layer;
    }

    @Override
    public void run() {
        // The check goes ahead unless a drag is active and the workspace page is also moving;
        // either one alone does not block it.
        if (!this.layer.dragController.isDragging() || !this.layer.workspace.isPageMoving()) {
            CellLayout floatingLayout = this.layer.cellLayout;
            this.layer.targetCell = FloatingLayer.access$3200(this.layer, (int) this.layer.lastTouchX, (int) this.layer.lastTouchY, 1, 1, floatingLayout, this.layer.targetCell);
            // A negative cell coordinate stops the long click, and so does a showing folder.
            if (this.layer.targetCell[0] >= 0 && this.layer.targetCell[1] >= 0 && !this.layer.folderShowing) {
                View v = floatingLayout.getChildAt(this.layer.targetCell[0], this.layer.targetCell[1]);
                // The child must exist and pass canDrag, and neither a menu nor an animation may
                // be active.
                if (v != null && FloatingLayer.canDrag(v) && !this.layer.isMenuShowing() && !this.layer.isAnimating()) {
                    v.performLongClick();
                }
            }
        }
    }
}
