/*
 * Runs one drag at a time from touches that the drag layer forwards: onInterceptTouchEvent records
 * each touch down and claims the gesture while a drag is on, startDrag builds the DragInfo and its
 * DragView from that down point, and each move updates the DragInfo, moves the picture and sends
 * exit, enter and over calls to the targets. Holding the finger in a side strip schedules a page
 * turn. ACTION_UP makes a last move, asks the target under the finger and ends the drag;
 * ACTION_CANCEL reports a failed drop. Listeners are iterated over a copy, so they may remove
 * themselves while being told.
 */
package com.android.launcher3;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Runs a drag: the picture follows the finger through the drag layer's touches, the drop targets
 * under it are told, the workspace turns its page when the finger waits at a side, and on lifting
 * the target under the finger takes the item or refuses it.
 */
public class DragController {
    /**
     * Only handed on to the listeners' onDragStart.
     */
    public static final int DRAG_ACTION_MOVE = 0;
    public static final int DRAG_ACTION_COPY = 1;
    /** How long the finger waits at a side before the page turns. */
    private static final int SCROLL_DELAY = 500;

    /** Told when a drag starts and ends. */
    public interface DragListener {
        void onDragStart(DragSource source, Object info, int dragAction);

        void onDragEnd();
    }

    private final Launcher launcher;
    /**
     * Runs the delayed page turn on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<DropTarget> dropTargets = new ArrayList<>();
    private final ArrayList<DragListener> listeners = new ArrayList<>();
    private final int scrollZone;
    private DragInfo dragInfo;
    /**
     * The target last sent onDragEnter, so it can be sent onDragExit once the finger leaves it.
     */
    private DropTarget lastTarget;
    /**
     * The last ACTION_DOWN seen by onInterceptTouchEvent; startDrag uses it, so a drag must start
     * after a touch down has passed through the drag layer.
     */
    private int motionDownX;
    private int motionDownY;
    /**
     * -1 for the left strip, 1 for the right strip, 0 for neither.
     */
    private int scrollDirection;

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            Workspace workspace = launcher.getWorkspace();
            // Turns just one page: handleMove posts again only when the direction changes, so the
            // finger must leave the strip and come back to turn another page.
            workspace.setCurrentPage(workspace.getCurrentPage() + scrollDirection);
        }
    };

    public DragController(Launcher launcher) {
        this.launcher = launcher;
        scrollZone = launcher.getResources().getDimensionPixelSize(R.dimen.scroll_zone);
    }

    /** Starts dragging info from v, whose picture is b, at the last touch down. */
    public void startDrag(View v, Bitmap b, DragSource source, Object info, int dragAction) {
        // The registration point is the down point's offset inside v: v at 100, 200 and a down at
        // 130, 260 give 30, 60, so the picture first covers v exactly.
        int[] loc = new int[2];
        launcher.getDragLayer().getLocationInDragLayer(v, loc);
        dragInfo = new DragInfo();
        dragInfo.info = info;
        dragInfo.dragSource = source;
        dragInfo.dragView = new DragView(launcher, b, motionDownX - loc[0], motionDownY - loc[1]);
        dragInfo.dragView.show(launcher.getDragLayer(), motionDownX, motionDownY);
        for (DragListener l : new ArrayList<>(listeners)) {
            l.onDragStart(source, info, dragAction);
        }
        // Sends enter and over to the target under the start point straight away.
        handleMove(motionDownX, motionDownY);
    }

    public boolean isDragging() {
        return dragInfo != null;
    }

    public void addDropTarget(DropTarget target) {
        dropTargets.add(target);
    }

    public void removeDropTarget(DropTarget target) {
        dropTargets.remove(target);
    }

    public void addDragListener(DragListener l) {
        listeners.add(l);
    }

    public void removeDragListener(DragListener l) {
        listeners.remove(l);
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            motionDownX = (int) ev.getX();
            motionDownY = (int) ev.getY();
        }
        // True while dragging, so the drag layer intercepts the rest of the gesture and it reaches
        // onTouchEvent.
        return dragInfo != null;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // With no drag, false lets the drag layer fall back to FrameLayout's handling.
        if (dragInfo == null) {
            return false;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                handleMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // A last move first, so the picture and the target's state match the point where
                // the finger lifted.
                handleMove(x, y);
                drop(x, y);
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
            default:
                break;
        }
        return true;
    }

    private void handleMove(int x, int y) {
        dragInfo.x = x;
        dragInfo.y = y;
        dragInfo.dragView.move(x, y);
        DropTarget target = findDropTarget(x, y);
        // Enter and exit are sent only when the target changes; onDragOver goes on every move.
        if (target != lastTarget) {
            if (lastTarget != null) {
                lastTarget.onDragExit(dragInfo);
            }
            if (target != null) {
                target.onDragEnter(dragInfo);
            }
        }
        if (target != null) {
            target.onDragOver(dragInfo, x, y, null);
        }
        lastTarget = target;

        // With a width of 1080 and a zone of 40, x below 40 gives -1, x of 1040 or more gives 1.
        int direction = x < scrollZone ? -1 : x >= launcher.getDragLayer().getWidth() - scrollZone ? 1 : 0;
        // A change of direction drops any pending turn, so leaving the strip within SCROLL_DELAY
        // turns no page.
        if (direction != scrollDirection) {
            handler.removeCallbacks(scrollRunnable);
            scrollDirection = direction;
            if (direction != 0) {
                handler.postDelayed(scrollRunnable, SCROLL_DELAY);
            }
        }
    }

    private DropTarget findDropTarget(int x, int y) {
        Rect r = new Rect();
        int[] loc = new int[2];
        // The first enabled target, in the order added, whose rect holds the point wins, so the
        // order of addDropTarget settles overlaps.
        for (DropTarget target : dropTargets) {
            if (!target.isDropEnabled()) {
                continue;
            }
            target.getHitRect(r);
            target.getLocationInDragLayer(loc);
            // getHitRect is in the parent's coordinates; shifting by the drag-layer location minus
            // left and top moves it into drag-layer coordinates, so top 100 and a location y of
            // 300 shift it down by 200.
            r.offset(loc[0] - target.getLeft(), loc[1] - target.getTop());
            if (r.contains(x, y)) {
                DropTarget delegate = target.getDropTargetDelegate(dragInfo);
                return delegate != null ? delegate : target;
            }
        }
        return null;
    }

    private void drop(int x, int y) {
        DropTarget target = findDropTarget(x, y);
        boolean accepted = false;
        if (target != null) {
            // Set before onDragExit, so the target can tell this exit from the finger simply
            // leaving it.
            dragInfo.dragComplete = true;
            target.onDragExit(dragInfo);
            if (target.acceptDrop(dragInfo)) {
                target.onDrop(dragInfo);
                accepted = true;
            }
            target.onDragDone(dragInfo);
        }
        // The target is cast to View, so each drop target must be a View; the source is told even
        // when no target was hit, with null and false.
        dragInfo.dragSource.onDropCompleted((View) target, dragInfo, accepted);
    }

    private void cancelDrag() {
        if (lastTarget != null) {
            lastTarget.onDragExit(dragInfo);
        }
        // Set before the source is told, so it can tell a cancel from a refused drop.
        dragInfo.cancelled = true;
        dragInfo.dragSource.onDropCompleted(null, dragInfo, false);
        endDrag();
    }

    private void endDrag() {
        handler.removeCallbacks(scrollRunnable);
        scrollDirection = 0;
        // A target that sets deferDragViewCleanup must take the picture away itself.
        if (!dragInfo.deferDragViewCleanup) {
            dragInfo.dragView.remove();
        }
        // Cleared before the listeners run, so isDragging is false inside onDragEnd.
        dragInfo = null;
        lastTarget = null;
        for (DragListener l : new ArrayList<>(listeners)) {
            l.onDragEnd();
        }
    }
}
