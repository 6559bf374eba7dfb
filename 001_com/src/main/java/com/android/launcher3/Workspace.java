package com.android.launcher3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.valvavio.launcher.model.ItemInfo;

/**
 * The home screen's pages, one CellLayout for each screen. Its icons are dragged from here, and
 * an item dropped on a free cell of the page shown moves there.
 */
public class Workspace extends PagedView implements DropTarget, DragSource {

    private View dragCell;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CellLayout addPage(int countX, int countY) {
        CellLayout page = new CellLayout(getContext());
        page.setGridSize(countX, countY);
        addView(page);
        return page;
    }

    public CellLayout getPage(int index) {
        return (CellLayout) getChildAt(index);
    }

    private Launcher getLauncher() {
        return (Launcher) getContext();
    }

    /** Drags the icon v (of the workspace or the hotseat); it is hidden until the drop ends. */
    public void startDrag(View v) {
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        dragCell = v;
        v.setVisibility(INVISIBLE);
        getLauncher().getDragController().startDrag(v, b, this, v.getTag(), DragController.DRAG_ACTION_MOVE);
    }

    /** The cell of the page shown under the drag layer's point x, y. */
    int[] findCell(int x, int y) {
        CellLayout page = getPage(getCurrentPage());
        int[] loc = new int[2];
        getLauncher().getDragLayer().getLocationInDragLayer(page, loc);
        int cellX = (x - loc[0] - page.getPaddingLeft()) / Math.max(1, page.getCellWidth());
        int cellY = (y - loc[1] - page.getPaddingTop()) / Math.max(1, page.getCellHeight());
        return new int[] {Math.max(0, Math.min(cellX, page.getCountX() - 1)),
                Math.max(0, Math.min(cellY, page.getCountY() - 1))};
    }

    @Override
    public boolean isDropEnabled() {
        return getChildCount() > 0;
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

    /** A free cell, or the dragged item's own. */
    @Override
    public boolean acceptDrop(DragInfo dragInfo) {
        int[] cell = findCell(dragInfo.x, dragInfo.y);
        View there = getPage(getCurrentPage()).getChildAt(cell[0], cell[1]);
        return there == null || there.getTag() == dragInfo.info;
    }

    @Override
    public void onDrop(DragInfo dragInfo) {
        int[] cell = findCell(dragInfo.x, dragInfo.y);
        ItemInfo item = (ItemInfo) dragInfo.info;
        Launcher launcher = getLauncher();
        item.container = ItemInfo.CONTAINER_DESKTOP;
        item.screen = launcher.getModel().screenIds.get(getCurrentPage());
        item.cellX = cell[0];
        item.cellY = cell[1];
        launcher.getModel().updateItem(item);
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

    @Override
    public void onDropCompleted(View target, DragInfo dragInfo, boolean success) {
        dragCell.setVisibility(VISIBLE);
        dragCell = null;
    }
}
