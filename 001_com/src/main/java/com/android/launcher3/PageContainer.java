/*
 * An interface that ties a folder's pager to its page listeners, drag-over and drop handling, its
 * drop area, and its clearPages and recycle teardown; every behavior is left to implementers.
 */
package com.android.launcher3;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;

/**
 * A pager of a folder: its pages, their listeners, and the area a drop lands in.
 */
public interface PageContainer {
    PageIndicator getPageIndicator();

    void addPageListener(PageListener pageListener);

    boolean removePageListener(PageListener pageListener);

    void setPageListener(PageListener pageListener);

    void addPageListenerFirst(PageListener pageListener);

    void removePageListenerFirst(PageListener pageListener);

    boolean isPagingEnabled();

    /**
     * Receives the listener the drag is over together with the touch point.
     */
    void onDragOver(PageListener target, PointF touchXY);

    void setDropBounds(Rect rect);

    void onDropView(View v, PageListener pager, boolean success, boolean flag);

    void clearPages();

    void recycle();

    void setInteractive(boolean interactive);

    float getIntrinsicIconScaleFactor();
}
