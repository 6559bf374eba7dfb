/*
 * Long-click handler that starts a drag of the item a floating view stands for: the clicked view's
 * tag holds the real child, and that child's own tag is its ItemInfo.
 */
package com.obvitix.launcher;

import android.view.View;

class FloatingLayer$5 implements View.OnLongClickListener {
    final FloatingLayer layer;

    FloatingLayer$5(FloatingLayer layer) {
        this.layer = layer;
    }

    @Override
    public boolean onLongClick(View v) {
        boolean z = false;
        // Returning true consumes the long click without dragging while All Apps is showing or the
        // expand layer is expanded.
        if (layer.isAllAppsShowing() || layer.expandLayer.expanded) {
            return true;
        }
        View child = (View) v.getTag();
        if (child != null) {
            ItemInfo info = (ItemInfo) child.getTag();
            if (info != null) {
                // The drag info copies the cell position, span and screen from the item info.
                DragCellInfo info1 = new DragCellInfo();
                info1.cell = child;
                info1.cellX = info.cellX;
                info1.cellY = info.cellY;
                info1.spanX = info.spanX;
                info1.spanY = info.spanY;
                info1.screen = info.screen;
                // The offset scales with density; at a density of 2.0 it is -20 pixels on both
                // axes. The clicked view is also shrunk to half size.
                int offset = -((int) (10.0f * FloatingLayer.density));
                v.setTranslationX((float) offset);
                v.setTranslationY((float) offset);
                v.setScaleX(0.5f);
                v.setScaleY(0.5f);
                child.setTranslationX(0.0f);
                child.setTranslationY(0.0f);
                // The flag is true only while more than one child remains in the expand layer.
                FloatingLayer.access$2400(layer, layer.expandLayer, layer.expandLayer.getChildCount() > 1);
                FloatingLayer.access$1700(child);
                // The child moves into the floating layout's shortcut container before startDrag,
                // and the clicked view is kept as longPressedView.
                layer.cellLayout.getShortcutsAndWidgets().addView(child);
                layer.longPressedView = v;
                layer.startDrag(info1, false, false);
                z = true;
            }
        }
        // Stays false when the tag or the item info is null, so the long click is not consumed.
        return z;
    }
}
