/*
 * Watches touches on a view for a quick upward swipe and, when it finds one, calls the launcher's
 * onFlingUp. Every event is fed to a shared VelocityTracker. A down event records the start point.
 * Move events go through onMove and checkDragStart to decide whether a mostly vertical drag has
 * begun, and an up event measures the velocity of a drag that did begin. Up and cancel both end
 * the gesture by clearing the drag flag and recycling the tracker. The listener always returns
 * false, so the view's own touch handling still runs.
 */
package com.android.launcher3.QuickPanel;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.android.launcher3.Launcher;
import com.valvavio.launcher.model.external.Logger;

public class FlingTouchListener implements View.OnTouchListener{

    public static final Logger.LogTag TAG = new Logger.LogTag(FlingTouchListener.class.getName());

    private int maxFlingVelocity;
    VelocityTracker velocityTracker;
    Launcher launcher;

    private float initialX;
    private float initialY;
    private float lastX;
    private float lastY;
    private float totalDistance;

    int activePointerId = -1;
    // 1 while a vertical drag is in progress, 0 otherwise
    private int dragging = 0;
    private int touchSlop;

    private float density;
    private int flingThreshold;

    public FlingTouchListener(Launcher l){
        launcher = l;
        ViewConfiguration viewConfiguration = ViewConfiguration.get(launcher);
        // Paging touch slop, in pixels, is the base distance that checkDragStart scales by the
        // swipe angle.
        touchSlop = viewConfiguration.getScaledPagingTouchSlop();
        maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
        density = launcher.getResources().getDisplayMetrics().density;
        // Fling speed threshold in pixels per second; at density 2 it is 1000, and onTouch
        // requires more than half of it, 500 px/s.
        flingThreshold = (int)(500f * density);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int motionAction = event.getAction();
        // Added before the switch so the up event itself counts toward the velocity read below,
        // before reset recycles the tracker.
        addMovement(event);

        switch (motionAction) {
            case MotionEvent.ACTION_DOWN:
                final float x = event.getX();
                final float y = event.getY();

                initialX = x;
                initialY = y;
                lastX = x;
                lastY = y;
                totalDistance = 0.0f;

                activePointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_UP:
                if(dragging == 1) {
                    final int activePointerId = this.activePointerId;
                    VelocityTracker velocityTracker = this.velocityTracker;
                    // Units of 1000 give pixels per second, capped at maxFlingVelocity; screen y
                    // grows downward, so a negative value means upward motion.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    final int velocityY = (int) velocityTracker.getYVelocity(activePointerId);
                    final boolean isFling = totalDistance > 25.0f && Math.abs(velocityY) > (flingThreshold)/2;
                    Logger.log(TAG, "d: "+totalDistance+" v: "+velocityY+" isFling: "+isFling);

                    // Only upward flings reach the launcher; fast downward ones are logged and
                    // then ignored.
                    if (isFling && velocityY < 0) launcher.onFlingUp();
                }
                // fall through to reset the drag state
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
            case MotionEvent.ACTION_MOVE:
                if (activePointerId != -1) {
                    onMove(view, event);
                }
                if(dragging == 1) {
                    final int pointerIndex = event.findPointerIndex(activePointerId);
                    if (pointerIndex != -1) {
                        // lastY is set only on down, so each move adds its current distance from
                        // the down point rather than from the previous move.
                        float diff = event.getY(pointerIndex) - lastY;
                        totalDistance += Math.abs(diff);
                    }
                }
                break;
        }
        return false;
    }

    private void onMove(View view, MotionEvent event) {
        float deltaY = event.getY() - initialY;
        float deltaX = Math.abs(event.getX() - initialX);

        float deltaDY = Math.abs(deltaY);

        // No vertical movement yet; returning here also avoids dividing by zero in the angle
        // below.
        if (Float.compare(deltaDY, 0) == 0) return;

        // Angle from the vertical: 0 for straight up or down, approaching π/2 as the motion turns
        // horizontal.
        float theta = (float)Math.atan(deltaX / deltaDY);


        if (deltaX > touchSlop || deltaDY > touchSlop) {
            if (view != null) view.cancelLongPress();
        }

        float thetaSlop1 = (float) (Math.PI/3.0);
        float thetaSlop2 = (float)(Math.PI/6.0);

        // steeper angles require a larger vertical distance before a drag starts
        if (theta > thetaSlop1) {
            Logger.log(TAG, "theta too big");
        } else if (theta > thetaSlop2){
            // Scales the slop from 1 at 30° up to 5 at 60°; at 45° it is sqrt(0.5)*4+1 ≈ 3.83, so
            // with a touch slop of 16 the drag starts only past 61 pixels.
            float thetaSlope = (float) Math.sqrt((theta-thetaSlop2)/thetaSlop2) * 4 + 1;
            checkDragStart(event, thetaSlope);
        } else {
            checkDragStart(event, 1.0f);
        }
    }

    protected void checkDragStart(MotionEvent ev, float thetaSlope) {
        Logger.log(TAG, "theta slop : "+thetaSlope);
        // Uses the active pointer here, while onMove measures the angle from pointer index 0.
        final int pointerIndex = ev.findPointerIndex(activePointerId);
        if (pointerIndex == -1) {
            return;
        }

        final float y = ev.getY(pointerIndex);
        int yDiff = (int) Math.abs(y - lastY);
        if (yDiff > Math.round(touchSlop * thetaSlope)) {
            dragging = 1;
        }
    }

    private void addMovement(MotionEvent event) {
        if (velocityTracker == null) {
            // Created lazily, so after reset recycles it the next event obtains a fresh tracker.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void reset() {
        dragging = 0;
        recycleVelocityTracker();
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
