/*
 * Runnable that adds a new folder to the current workspace screen, but only when no drag, page
 * move or menu is in progress.
 */
package com.obvitix.launcher;

import android.widget.Toast;

import com.valvavio.launcher.R;

class FloatingLayer$8 implements Runnable {
    final FloatingLayer layer;

    FloatingLayer$8(FloatingLayer layer) {
        this.layer = layer;
    }

    @Override
    public void run() {
        if (!this.layer.dragController.isDragging() && !this.layer.workspace.isPageMoving() && !this.layer.isMenuShowing()) {
            int currentPage = this.layer.launcher.getCurrentScreen();
            CellLayout cl = this.layer.launcher.getCellLayout(0L, currentPage);
            int[] vacantCell = new int[2];
            // access$2700 is given the two-slot array to fill and the current screen's cell
            // layout.
            FloatingLayer.access$2700(this.layer, vacantCell, cl);
            // If either slot is -1, a short toast reports that there is no space and no folder is
            // added.
            if (vacantCell[0] == -1 || vacantCell[1] == -1) {
                Toast.makeText(this.layer.launcher, this.layer.getResources().getString(R.string.screen_not_space_available), 0).show();
                return;
            }
            // -100 is the desktop container
            FolderIcon fi = this.layer.launcher.addFolder(cl, -100L, currentPage, vacantCell[0], vacantCell[1]);
            // The new folder icon is passed to access$1800 with false and given a visible hat. It
            // is then scaled to 0.8 over 300 ms with the layer's interpolator.
            FloatingLayer.access$1800(fi, false);
            fi.setFolderHatVisible(true);
            fi.animate().scaleX(0.8f).scaleY(0.8f).setDuration(300).setInterpolator(this.layer.interpolator).start();
        }
    }
}
