package com.android.launcher3;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.valvavio.launcher.model.ItemInfo;

import java.util.ArrayList;

/**
 * The row of apps under the workspace's pages, the same on every page. An item dropped on it goes
 * in between the apps at the finger, while the row has room.
 */
public class Hotseat extends LinearLayout implements DropTarget {

    public Hotseat(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public int getCellHeight() {
        return getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    }

    private Launcher getLauncher() {
        return (Launcher) getContext();
    }

    /** The row's items in order, without the dragged one. */
    private ArrayList<ItemInfo> itemsWithout(Object dragged) {
        // Children are compared to the dragged item by reference, so only the dragged object
        // itself is left out. With a null dragged item, children without a tag are left out
        // instead.
        ArrayList<ItemInfo> items = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getTag() != dragged) {
                items.add((ItemInfo) getChildAt(i).getTag());
            }
        }
        return items;
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    @Override
    public void onDragEnter(DragInfo dragInfo) {
    }

    @Override
    public void onDragOver(DragInfo dragInfo, int x, int y, PointF velocity) {
    }

    @Override
    public void onDragExit(DragInfo dragInfo) {
    }

    /** The row holds as many apps as a page has columns. */
    @Override
    public boolean acceptDrop(DragInfo dragInfo) {
        // Leaving out the dragged item lets an item already in a full row move within it.
        return itemsWithout(dragInfo.info).size() < LauncherConstants.getCellCountX();
    }

    @Override
    public void onDrop(DragInfo dragInfo) {
        ArrayList<ItemInfo> items = itemsWithout(dragInfo.info);
        int[] loc = new int[2];
        getLocationInDragLayer(loc);
        // The width is split into size+1 equal slots. With 3 items in a 400 px row, a drop at
        // x=250 gives 250*4/400 = 2. Math.max keeps a zero width before layout from dividing by
        // zero.
        int index = (dragInfo.x - loc[0]) * (items.size() + 1) / Math.max(1, getWidth());
        // A drop left of the row gives a negative index and one past it a large index, so both are
        // clamped to 0..size.
        items.add(Math.max(0, Math.min(index, items.size())), (ItemInfo) dragInfo.info);
        Launcher launcher = getLauncher();
        for (int i = 0; i < items.size(); i++) {
            // Every item is saved again with its index, so the items after the drop point shift by
            // one.
            launcher.getModel().moveItem(items.get(i), ItemInfo.CONTAINER_HOTSEAT, i, i, 0);
        }
        // The row is rebuilt from the model rather than by moving views.
        launcher.bindItems();
    }

    @Override
    public void onDragDone(DragInfo dragInfo) {
    }

    @Override
    public DropTarget getDropTargetDelegate(DragInfo dragInfo) {
        return null;
    }

    @Override
    public void getLocationInDragLayer(int[] loc) {
        getLauncher().getDragLayer().getLocationInDragLayer(this, loc);
    }
}
