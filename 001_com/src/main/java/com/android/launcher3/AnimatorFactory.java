package com.android.launcher3;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Animators for the launcher's views.
 */
public final class AnimatorFactory {

    private AnimatorFactory() {}

    /** An animator over the values that stops when the view leaves its window. */
    public static ValueAnimator createAnimator(final View view, float[] values) {
        final ValueAnimator animator = ValueAnimator.ofFloat(values);
        // A new listener is added on every call, and it stays on the view until the view first
        // detaches.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Removed first, so this runs only once; a later re-attach will not restart the
                // animator.
                v.removeOnAttachStateChangeListener(this);
                animator.cancel();
            }
        });
        return animator;
    }
}
