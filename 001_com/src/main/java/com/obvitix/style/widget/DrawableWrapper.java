/*
 * Draws a wrapped background drawable and passes bounds, alpha and colour filter on to it, while
 * keeping an animation fraction between 0 and 1. setChecked starts a timed move that run advances,
 * rescheduling itself about every 16 ms until it ends; setReversed and animateTo jump straight to
 * an end. draw paints only the background; the fraction and the extents are package-visible fields
 * for other code to read.
 */
package com.obvitix.style.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * A background drawable with a two-state animation: the fraction runs from 0 (off) to 1 (on), or
 * back, over the animation's duration, one step a frame.
 */
class DrawableWrapper extends Drawable implements Runnable {

    /**
     * from and to are the ends of the move, start its uptime in milliseconds and duration its
     * length in milliseconds.
     */
    static class Animation {
        float fraction;
        float from;
        float to;
        long start;
        int duration;
    }

    private final Drawable background;
    int xExtent;
    int yExtent;
    final Animation animation = new Animation();

    DrawableWrapper(int xExtent, int yExtent, Drawable background) {
        this.xExtent = xExtent;
        this.yExtent = yExtent;
        this.background = background;
    }

    public void setAnimationDuration(int duration) {
        animation.duration = duration;
    }

    /** Jumps to a state: reversed is on (fraction 1). */
    public void setReversed(boolean reversed) {
        stop();
        animation.fraction = reversed ? 1f : 0f;
        invalidateSelf();
    }

    /** Takes the new extents and shows the state the given direction leads from. */
    public void animateTo(int xExtent, int yExtent, boolean reversed) {
        this.xExtent = xExtent;
        this.yExtent = yExtent;
        // animateTo(x, y, true) jumps to fraction 0 and animateTo(x, y, false) to 1.
        setReversed(!reversed);
    }

    /** Animates to the state. */
    public void setChecked(boolean checked) {
        stop();
        // Starting from the current fraction lets a reversal midway continue without a jump: at
        // 0.4, setChecked(false) moves 0.4 to 0 over the duration.
        animation.from = animation.fraction;
        animation.to = checked ? 1f : 0f;
        animation.start = SystemClock.uptimeMillis();
        run();
    }

    @Override
    public void run() {
        // t is the elapsed share of the duration, capped at 1; a duration of zero or less ends at
        // once. With 200 ms and 50 ms gone, t is 0.25, so a move from 0 to 1 gives 0.25.
        float t = animation.duration <= 0 ? 1f
                : Math.min(1f, (SystemClock.uptimeMillis() - animation.start) / (float) animation.duration);
        animation.fraction = animation.from + (animation.to - animation.from) * t;
        if (t < 1f) {
            // scheduleSelf goes through the drawable's callback; without one set, no further step
            // runs and the fraction stays where this step left it.
            scheduleSelf(this, SystemClock.uptimeMillis() + 16);
        }
        invalidateSelf();
    }

    public void stop() {
        // Removing the pending step keeps two moves from running at once when a new one starts.
        unscheduleSelf(this);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        background.setBounds(left, top, right, bottom);
    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
        background.setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        background.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        background.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        background.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always translucent; the background's own opacity is not consulted.
        return PixelFormat.TRANSLUCENT;
    }
}
