/*
 * Draws a glow as a circular cap whose vertical scale and alpha follow pull and release calls.
 * pull sets scale and alpha directly from the accumulated pull distance. Each draw calls update,
 * which moves values toward their targets on a decelerating curve and steps the state on from pull
 * to decay, recede and idle. setSize has to run first, because the scale formula uses the bounds
 * height it sets; with zero height the scale stays 0. draw returns whether another frame is
 * wanted.
 */
package com.valvavio.launcher.model.external;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class EdgeGlow {
    /**
     * With radius (width/2)/SIN_30, which equals the width, the view width is a 60-degree chord,
     * and the cap above it is r - COS_30*r tall, about 0.134 r.
     */
    private static final float SIN_30 = (float) Math.sin(Math.PI / 6);
    private static final float COS_30 = (float) Math.cos(Math.PI / 6);

    private float startAlpha;
    private float startScale;
    private long startTime;
    private float duration;

    /**
     * Sum of pull deltas since the last release; it drives the scale and release resets it to
     * zero.
     */
    private float pullDistance;

    private final Rect bounds = new Rect();
    private float radius;
    private float baseGlowScale;

    private float scaleY;

    private final Paint paint = new Paint();
    private float targetAlpha;
    private float targetScale;

    private float alpha;

    /**
     * Horizontal focus as a fraction of the width, 0.5 being centred; each update halves the gap
     * to targetFocusX.
     */
    private float focusX = 0.5f;
    private float targetFocusX = 0.5f;
    private final Interpolator interpolator;

    public EdgeGlow() {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        interpolator = new DecelerateInterpolator();
    }

    /**
     * Example: width 200 and height 100 give radius 200, cap height y of about 26.8, and
     * baseGlowScale min(1.5*100/200, 1) = 0.75, since h/y reduces to 1.5*height/width. Left and
     * top stay 0, as this is the only place bounds is set, and the bottom is the smaller of height
     * and y, here 26.
     */
    public void setSize(int width, int height) {
        final float r = width * 0.5f / SIN_30;
        final float y = r - COS_30 * r;
        final float glowHeight = height * 0.75f / SIN_30;
        final float h = glowHeight - COS_30 * glowHeight;
        radius = r;
        baseGlowScale = y > 0 ? Math.min(h / y, 1.f) : 1.f;
        bounds.set(bounds.left, bounds.top, width, (int) Math.min(height, y));
    }

    /**
     * pull enters PULL. After PULL_TIME, update moves PULL to PULL_DECAY, which fades over
     * PULL_DECAY_TIME. release sends PULL or PULL_DECAY to RECEDE, and a finished RECEDE returns
     * to IDLE, which isFinished reports.
     */
    private int state = STATE_IDLE;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_ABSORB = 2;
    private static final int STATE_RECEDE = 3;
    private static final int STATE_PULL_DECAY = 4;

    public boolean isFinished() {
        return state == STATE_IDLE;
    }

    public void pull(float deltaDistance) {
        pull(deltaDistance, 0.5f);
    }

    public void pull(float deltaDistance, float displacement) {
        final long now = AnimationUtils.currentAnimationTimeMillis();
        targetFocusX = displacement;
        // Pulls that arrive while a decay is still running only move the focus target; their
        // distance is dropped until the decay ends.
        if (state == STATE_PULL_DECAY && now - startTime < duration) {
            return;
        }
        if (state != STATE_PULL) {
            // When a new pull starts from another state, a negative leftover scale is clamped to
            // 0.
            scaleY = Math.max(0, scaleY);
        }
        state = STATE_PULL;
        startTime = now;
        duration = PULL_TIME;

        // Convert from deltaDistance to pullDistance, so that the "stretch distance" increases as the user pulls more.
        pullDistance += deltaDistance;
        // Alpha grows by 0.8 per unit of |delta| on top of the current alpha, capped at 0.5; for
        // example, a delta of 0.1 from alpha 0.2 gives 0.28.
        alpha = Math.min(PULL_MAX_ALPHA, Math.abs(deltaDistance) * PULL_SENSITIVITY + alpha);
        // Scale is max(0, 1 - 1/sqrt(|pull|*height) - 0.3)/0.7. With height 26 and pull 0.5,
        // sqrt(13) is 3.61, giving (1-0.277-0.3)/0.7 = 0.60; any product below about 2.04 gives 0.
        if (pullDistance == 0) {
            startScale = scaleY = 0;
        } else {
            // When pulling we're pulling up the spring type thing: No tension means no scale, maximum tension means the max scale.
            startScale = scaleY = (float) (Math.max(0, 1 - 1 / Math.sqrt(Math.abs(pullDistance) * bounds.height()) - 0.3) / 0.7);
        }
        // Start and target are equal, so update holds these values until PULL_TIME elapses and the
        // decay begins.
        startAlpha = alpha;
        targetAlpha = alpha;
        targetScale = scaleY;
    }

    // Release the pull-distance so that the spring can retract.
    public void release() {
        pullDistance = 0;
        // Only an active pull or decay starts the recede; in any other state release just clears
        // the distance.
        if (state == STATE_PULL || state == STATE_PULL_DECAY) {
            state = STATE_RECEDE;
            startAlpha = alpha;
            startScale = scaleY;
            targetAlpha = 0.f;
            targetScale = 0.f;
            startTime = AnimationUtils.currentAnimationTimeMillis();
            duration = RELEASE_DURATION;
        }
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    /**
     * Scales the canvas about its top at centerX and leaves that scale applied, so a caller
     * drawing more afterwards needs save and restore around this call. The circle's center sits
     * one radius above the bounds' bottom, so only its lower cap shows.
     */
    public boolean draw(Canvas canvas) {
        update();

        final int centerX = bounds.centerX();
        final float bottom = bounds.height() - radius;

        canvas.scale(1f, Math.min(scaleY, 1.f) * baseGlowScale, centerX, 0);
        // Focus is clamped to 0..1 and shifts the circle by up to a quarter of the width: focusX 1
        // on width 200 moves it 50 to the right.
        final float displacement = (Math.max(0, Math.min(focusX, 1.f)) - 0.5f) * bounds.width() / 2;
        paint.setAlpha((int) (0xff * alpha));
        canvas.drawCircle(centerX + displacement, bottom, radius, paint);

        boolean oneLastFrame = false;
        // A recede that has reached zero scale still returns true for this frame; later draws
        // return false.
        if (state == STATE_RECEDE && scaleY == 0) {
            state = STATE_IDLE;
            oneLastFrame = true;
        }
        return state != STATE_IDLE || oneLastFrame;
    }

    /**
     * Durations are in milliseconds, matching the AnimationUtils clock used in pull, release and
     * update.
     */
    private static final int PULL_TIME = 167;
    private static final int RELEASE_DURATION = 600;
    private static final int PULL_DECAY_TIME = 2000;

    private static final float PULL_SENSITIVITY = 0.8f;
    private static final float PULL_MAX_ALPHA = 0.5f;

    /**
     * t is elapsed time over duration, clamped to 1 and shaped by the decelerate curve. When a leg
     * ends (t >= 0.999), the next leg starts from the current values.
     */
    private void update() {
        final long time = AnimationUtils.currentAnimationTimeMillis();
        final float t = Math.min((time - startTime) / duration, 1.f);

        final float interp = interpolator.getInterpolation(t);

        alpha = startAlpha + (targetAlpha - startAlpha) * interp;
        scaleY = startScale + (targetScale - startScale) * interp;
        focusX = (focusX + targetFocusX) / 2;

        if (t >= 0.999f) {
            switch (state) {
                case STATE_ABSORB:
                    state = STATE_RECEDE;
                    startTime = AnimationUtils.currentAnimationTimeMillis();
                    duration = RECEDE_TIME;

                    startAlpha = alpha;
                    startScale = scaleY;

                    // After absorb, the glow should fade to nothing.
                    targetAlpha = 0.f;
                    targetScale = 0.f;
                    break;
                case STATE_PULL:
                    state = STATE_PULL_DECAY;
                    startTime = AnimationUtils.currentAnimationTimeMillis();
                    duration = PULL_DECAY_TIME;

                    startAlpha = alpha;
                    startScale = scaleY;

                    // After pull, the glow should fade to nothing.
                    targetAlpha = 0.f;
                    targetScale = 0.f;
                    break;
                case STATE_RECEDE:
                    state = STATE_IDLE;
                    break;
                // Keeps the decay's start time and duration, so the recede is already complete and
                // reaches IDLE on a following update or draw.
                case STATE_PULL_DECAY:
                    state = STATE_RECEDE;
                    break;
            }
        }
    }

    private static final int RECEDE_TIME = 600;
}
