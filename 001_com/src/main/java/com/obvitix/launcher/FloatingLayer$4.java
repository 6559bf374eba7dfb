/*
 * Click handler for views in the floating layer, ignored while clickEnabled is false. A String tag
 * routes the view to access$2000, and a non-null tag with a target folder set routes it to
 * access$4100. Any other view is animated to the first cell that is empty on both the current
 * workspace screen and the floating layout.
 */
package com.obvitix.launcher;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;

import java.util.ArrayList;

class FloatingLayer$4 implements View.OnClickListener {
    final FloatingLayer layer;

    FloatingLayer$4(FloatingLayer layer) {
        this.layer = layer;
    }

    @Override
    public void onClick(View v) {
        if (this.layer.clickEnabled) {
            if (v.getTag() instanceof String) {
                FloatingLayer.access$2000(this.layer, v);
            } else if (this.layer.targetFolder != null && v.getTag() != null) {
                FloatingLayer.access$4100(this.layer, v);
            } else {
                // A move that is still running is ended at once, after access$2300 on the expand
                // layer, so only one move animator plays at a time.
                if (this.layer.moveAnimator != null && this.layer.moveAnimator.isRunning()) {
                    FloatingLayer.access$2300(this.layer, this.layer.expandLayer);
                    this.layer.moveAnimator.end();
                }
                // The grid size comes from the current screen's CellLayout, so reservedCells must
                // be at least that wide and tall.
                CellLayout cl = this.layer.launcher.getCellLayout(0L, this.layer.launcher.getCurrentScreen());
                int width = cl.getCountX();
                int height = cl.getCountY();
                CellLayout floatingLayout = this.layer.cellLayout;
                // Move the clicked item to the first cell that is free on both layouts.
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        if (cl.getChildAt(x, y) == null && floatingLayout.getChildAt(x, y) == null && this.layer.reservedCells[x][y] == 0) {
                            ArrayList<int[]> points = new ArrayList<>();
                            points.add(new int[]{x, y});
                            // Marking the cell reserved before animating stops a second click from
                            // picking the same cell while this move runs. Example: on a 4x5 grid
                            // with (0,0) and (1,0) taken, the row-major scan picks (2,0).
                            this.layer.reservedCells[x][y] = 1;
                            ArrayList<Animator> allAnimatorets = new ArrayList<>();
                            this.layer.animateToCells(points, v, allAnimatorets, 0, true, true, true);
                            this.layer.moveAnimator = new AnimatorSet();
                            this.layer.moveAnimator.playTogether(allAnimatorets);
                            this.layer.moveAnimator.start();
                            // Only one cell is used per click; if no cell qualifies, the loops
                            // finish and nothing moves.
                            return;
                        }
                    }
                }
            }
        }
    }
}
