package com.android.launcher3;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * A view that can take what is dragged over it.
 */
public interface DropTarget {
    boolean isDropEnabled();

    void onDragEnter(DragInfo dragInfo);

    /**
     * This is called on every move inside the target, after onDragEnter; velocity may be null.
     */
    void onDragOver(DragInfo dragInfo, int x, int y, PointF velocity);

    /**
     * This is also called on a lift, before acceptDrop with dragComplete set, and on a cancel.
     */
    void onDragExit(DragInfo dragInfo);

    /** Whether a drop here would be taken; asked when the finger is lifted over this target. */
    boolean acceptDrop(DragInfo dragInfo);

    void onDrop(DragInfo dragInfo);

    /** After the drop, taken or not. */
    void onDragDone(DragInfo dragInfo);

    /** Another target that takes the drag in this one's place, or null. */
    DropTarget getDropTargetDelegate(DragInfo dragInfo);

    void getLocationInDragLayer(int[] loc);

    void getHitRect(Rect outRect);

    int getLeft();

    int getTop();
}
