/*
 * Keeps the ScrollView from taking over a touch stream unless its own interception logic agrees
 * and the gesture detector sees a step that moves further vertically than horizontally, so
 * sideways drags can reach child views.
 */
package com.valvavio.theme.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Custom ScrollView that only intercepts mostly vertical drags.
 */
public class VerticalScrollView extends ScrollView {

    /**
     * Created in every constructor, so it is never null when touches arrive.
     */
    private GestureDetector gestureDetector;

    public VerticalScrollView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new ScrollGestureListener());
    }

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new ScrollGestureListener());
    }

    public VerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, new ScrollGestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so the detector only sees events that the ScrollView itself would
        // intercept.
        return super.onInterceptTouchEvent(ev)
                && gestureDetector.onTouchEvent(ev);
    }

    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Compares the distance moved since the last scroll event: dx 3 and dy 10 gives true,
            // dx 10 and dy 3 gives false, and equal distances give false.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }

}
