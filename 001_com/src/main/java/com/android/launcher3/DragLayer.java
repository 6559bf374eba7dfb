/*
 * Acts as the launcher's root FrameLayout: every touch goes to the drag controller first, so setup
 * must run before the first touch. Helpers map a descendant's points and rects into this view's
 * coordinates, taking in each ancestor's offset, scroll and transform matrix, and animateView
 * flies a DragView between two such rects. Children whose params set customPosition are laid out
 * at their own x, y after the usual FrameLayout placement.
 */
package com.android.launcher3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

/**
 * The launcher's top view: it holds the workspace, the hotseat, open folders and the dragged
 * item's picture, and hands the touches of a drag to the drag controller.
 */
public class DragLayer extends FrameLayout {
    private DragController dragController;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(DragController controller) {
        dragController = controller;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The controller sees each event first so it can record the down point; only if it
        // declines does FrameLayout's own interception run.
        return dragController.onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return dragController.onTouchEvent(ev) || super.onTouchEvent(ev);
    }

    /**
     * Maps a point of the descendant into this view's coordinates (through each parent's position,
     * scroll, translation and scale) and returns the descendant's scale in this view.
     */
    public float getDescendantCoordRelativeToSelf(View descendant, int[] coord) {
        // Multiplies only each view's scaleX, so the returned value is the horizontal scale.
        float scale = 1f;
        float[] pt = {coord[0], coord[1]};
        View v = descendant;
        // Walks up the parents until it reaches this view; for a view outside this one, the walk
        // ends at the root and the point is relative to that root.
        while (v != this && v != null) {
            // The view's matrix (translation, rotation, scale about its pivot) acts in its own
            // coordinates, before its left and top are added.
            v.getMatrix().mapPoints(pt);
            scale *= v.getScaleX();
            pt[0] += v.getLeft();
            pt[1] += v.getTop();
            ViewParent parent = v.getParent();
            v = parent instanceof View ? (View) parent : null;
            if (v != null) {
                // Subtracting the parent's scroll: a child at left 10, top 20 in this view
                // scrolled by 5 in y maps 0, 0 to 10, 15.
                pt[0] -= v.getScrollX();
                pt[1] -= v.getScrollY();
            }
        }
        // Rounds to the nearest pixel only at the end, so rounding errors do not pile up along the
        // way.
        coord[0] = Math.round(pt[0]);
        coord[1] = Math.round(pt[1]);
        return scale;
    }

    /** The descendant's rect in this view, scaled as drawn; returns the scale. */
    public float getDescendantRectRelativeToSelf(View descendant, Rect r) {
        int[] coord = new int[2];
        float scale = getDescendantCoordRelativeToSelf(descendant, coord);
        // The measured size times the scale, cut to whole pixels; a 100 px wide view at scale 0.5
        // gives a 50 px wide rect.
        r.set(coord[0], coord[1], (int) (coord[0] + scale * descendant.getMeasuredWidth()),
                (int) (coord[1] + scale * descendant.getMeasuredHeight()));
        return scale;
    }

    public float getLocationInDragLayer(View child, int[] loc) {
        // Starting from 0, 0 gives the child's top-left corner.
        loc[0] = 0;
        loc[1] = 0;
        return getDescendantCoordRelativeToSelf(child, loc);
    }

    /** The view's unscaled rect in this view. */
    public void getViewRectRelativeToSelf(View v, Rect r) {
        // Takes the difference of the two window locations and adds the measured size, so unlike
        // the methods above the size is not scaled.
        int[] loc = new int[2];
        getLocationInWindow(loc);
        int x = loc[0];
        int y = loc[1];
        v.getLocationInWindow(loc);
        r.set(loc[0] - x, loc[1] - y, loc[0] - x + v.getMeasuredWidth(), loc[1] - y + v.getMeasuredHeight());
    }

    /**
     * Flies the drag view from one rect to another, scaling it and fading it to finalAlpha, then
     * runs onComplete; animationEndStyle 0 takes the view away at the end.
     */
    public void animateView(final DragView view, final Rect from, final Rect to, final float finalAlpha,
            final float initScaleX, final float initScaleY, final float finalScaleX, final float finalScaleY,
            int duration, final Interpolator motionInterpolator, final Interpolator alphaInterpolator,
            final Runnable onComplete, final int animationEndStyle, View anchorView) {
        // Pivot at 0, 0 so scaling grows from the top-left corner, the same point the translation
        // moves.
        view.setPivotX(0);
        view.setPivotY(0);
        ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
        va.setDuration(duration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The fraction runs from 0 to 1; a null interpolator leaves that part linear.
                float p = animation.getAnimatedFraction();
                float m = motionInterpolator == null ? p : motionInterpolator.getInterpolation(p);
                float a = alphaInterpolator == null ? p : alphaInterpolator.getInterpolation(p);
                // Sets translation outright, which places the view correctly because DragView.show
                // lays it out at 0, 0, so translation is its position in this layer.
                view.setTranslationX(from.left + (to.left - from.left) * m);
                view.setTranslationY(from.top + (to.top - from.top) * m);
                view.setScaleX(initScaleX + (finalScaleX - initScaleX) * m);
                view.setScaleY(initScaleY + (finalScaleY - initScaleY) * m);
                // Alpha runs from 1 to finalAlpha: with finalAlpha 0 and an alpha fraction of 0.5
                // it is 0.5.
                view.setAlpha(1f + (finalAlpha - 1f) * a);
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onComplete runs before the view is taken away.
                if (onComplete != null) {
                    onComplete.run();
                }
                // Any other end style leaves the view in this layer.
                if (animationEndStyle == 0) {
                    view.remove();
                }
            }
        });
        va.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout places every child first; custom-positioned children are then moved to their
        // own x, y.
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.customPosition) {
                // Uses the size from FrameLayout's measure pass; a DragView measures to its
                // bitmap's size.
                child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y + child.getMeasuredHeight());
            }
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected android.view.ViewGroup.LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams p) {
        // Keeps only width and height from the params it converts.
        return new LayoutParams(p.width, p.height);
    }

    /** A child placed at x, y (with customPosition) instead of by gravity. */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        /**
         * Only read when customPosition is true.
         */
        public int x;
        public int y;
        public boolean customPosition;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
