package com.android.launcher3;

/**
 * What is being dragged: the item, the view that follows the finger, where the finger is (in the
 * drag layer) and how the drag ends.
 */
public class DragInfo {
    /**
     * These are updated on every move; on a lift, the last move is at the lift point.
     */
    public int x;
    public int y;
    public Object info;
    public DragView dragView;
    public DragSource dragSource;
    /** Set when the finger is lifted over a target, before the target is asked. */
    public boolean dragComplete;
    /** Set by a target that refuses the drop. */
    public boolean cancelled;
    /** Set by a target that removes the drag view itself. */
    public boolean deferDragViewCleanup;
}
