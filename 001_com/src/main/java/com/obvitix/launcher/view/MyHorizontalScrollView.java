/*
 * Horizontal scroll view whose scrolling can be frozen by a flag, and which can post a delayed
 * handler message when the finger lifts. While the flag is set, overScrollBy stops all scroll
 * movement. The touch listener only acts when both contentView and scrollListener are set.
 */
package com.obvitix.launcher.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {

    View contentView;
    ScrollListener scrollListener;
    Handler handler;
    private boolean scrollDisabled = false;

    /**
     * On finger lift, queues an empty message on handler 20 ms later. It returns false, so the
     * event is never consumed and still reaches normal handling.
     */
    OnTouchListener touchListener = new OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // touch up event
                    if (contentView != null && scrollListener != null) {
                        handler.sendMessageDelayed(handler.obtainMessage(), 20);
                    }
                    break;
            }
            return false;
        }
    };

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isScrollDisabled() {
        return scrollDisabled;
    }

    /**
     * While disabled, reports the move as handled without calling the superclass, so scrollX stays
     * put for drags and flings alike.
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
                                   int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (scrollDisabled) {
            return true;
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY,
                isTouchEvent);
    }

    public void setOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Takes effect at the next overScrollBy call; the current scroll position is left where it is.
     */
    public void setScrollDisable(boolean disable) {
        this.scrollDisabled = disable;
    }

}
