/*
 * Draws the floating label beside a recycler view's fast scroller: a background with one string
 * centred on it, faded in and out. The owner calls setText with the current label, computeBounds
 * with the thumb's top to place the popup and get the area to redraw, and draw from its own
 * drawing pass. setVisible starts an ObjectAnimator on the "alpha" property, which calls setAlpha
 * on each frame; setAlpha invalidates the popup area so draw repaints at the new opacity. The
 * popup counts as showing while alpha is above zero and text is set, so it keeps drawing until a
 * fade-out completes.
 */
package com.android.launcher3;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.valvavio.launcher.model.external.ImageHelper;

public class BaseRecyclerViewFastScrollPopup
{
    private Paint textPaint;
    private Drawable background;
    private Rect popupBounds;
    /**
     * Reused as the return value of computeBounds, so the caller's rect changes on the next call.
     */
    private Rect unionBounds;
    private Rect tempBounds;
    /**
     * Size of the current text, with its right edge widened in setText so width() is the full
     * advance width.
     */
    private Rect textBounds;
    private String text;
    private boolean visible;
    private float alpha;
    private Animator alphaAnimator;
    private Resources resources;
    private BaseRecyclerView recyclerView;
    private int popupSize;

    public BaseRecyclerViewFastScrollPopup(BaseRecyclerView recyclerView, Resources resources)
    {
        this.popupBounds = new Rect();
        this.unionBounds = new Rect();
        this.tempBounds = new Rect();
        this.textBounds = new Rect();
        this.resources = resources;
        this.recyclerView = recyclerView;
        this.popupSize = resources.getDimensionPixelSize(R.dimen.container_fastscroll_popup_size);
        this.background = resources.getDrawable(R.drawable.container_fastscroll_popup_bg);
        // Placeholder bounds; draw resets them to the current popup size each time it paints.
        this.background.setBounds(0, 0, this.popupSize, this.popupSize);
        this.textPaint = new Paint();
        // -1 is opaque white; draw changes only the alpha afterwards.
        this.textPaint.setColor(-1);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextSize((float)resources.getDimensionPixelSize(R.dimen.container_fastscroll_popup_text_size));
    }

    public void setText(String text)
    {
        // Skips remeasuring when the label is unchanged; text must not be null, since equals is
        // called on it.
        if(!text.equals(this.text))
        {
            this.text = text;
            this.textPaint.getTextBounds(text, 0, text.length(), this.textBounds);
            // getTextBounds gives the tight ink box, so right is reset from measureText to make
            // width() match the drawn advance.
            this.textBounds.right = (int)(this.textBounds.left + this.textPaint.measureText(text));
        }
    }

    /**
     * Returns the union of the old and new popup rectangles, so invalidating it repaints both
     * where the popup was and where it now is; when hidden, popupBounds is emptied and the union
     * is just the old area.
     */
    public Rect computeBounds(BaseRecyclerView v, int scrollbarTop)
    {
        this.unionBounds.set(this.popupBounds);
        if(this.isShowing())
        {
            int lrPadding = v.getMaxScrollbarWidth();
            // E.g. popupSize 100 and text height 40 give padding 30; a 120 px wide text then gives
            // minWidth max(100, 180) = 180 and offsetY 150.
            int padding = (this.popupSize - this.textBounds.height()) / 2;
            int minHeight = this.popupSize;
            int minWidth = Math.max(this.popupSize, this.textBounds.width() + 2 * padding);
            int offsetY = (int)(1.5F * (float)minHeight);

            if (ImageHelper.isRtl(resources))
            {
                this.popupBounds.left = v.getBackgroundPadding().left + 2 * v.getMaxScrollbarWidth();
                this.popupBounds.right = minWidth + this.popupBounds.left;
            }
            else
            {
                this.popupBounds.right = v.getWidth() - v.getBackgroundPadding().right - 2 * v.getMaxScrollbarWidth();
                this.popupBounds.left = this.popupBounds.right - minWidth;
            }

            // Places the popup 1.5 heights above the thumb, then clamps top into [lrPadding,
            // height - lrPadding - minHeight]; e.g. thumb at 100 gives -50, clamped to 10 with
            // lrPadding 10.
            this.popupBounds.top = scrollbarTop - offsetY;
            this.popupBounds.top = Math.max(lrPadding, Math.min(this.popupBounds.top, v.getHeight() - lrPadding - minHeight));
            this.popupBounds.bottom = this.popupBounds.top + minHeight;
        }
        else
        {
            this.popupBounds.setEmpty();
        }

        this.unionBounds.union(this.popupBounds);
        return this.unionBounds;
    }

    public void setVisible(boolean visible)
    {
        // Acts only on a change; cancelling a running fade first stops two animators writing alpha
        // at once.
        if(this.visible != visible)
        {
            this.visible = visible;
            if(this.alphaAnimator != null)
            {
                this.alphaAnimator.cancel();
            }

            // With one value the animator starts from getAlpha, so a reversed fade continues from
            // the current opacity.
            this.alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", new float[] {Float.valueOf((float)(visible?1:0)).floatValue()});
            this.alphaAnimator.setDuration((long)(visible?200:150));
            this.alphaAnimator.start();
        }

    }

    public void setAlpha(float alpha)
    {
        this.alpha = alpha;
        // Redraws only the area found by the last computeBounds call.
        this.recyclerView.invalidate(this.popupBounds);
    }

    public float getAlpha()
    {
        return this.alpha;
    }

    public void draw(Canvas c)
    {
        if(this.isShowing())
        {
            // Saves canvas state so the translate below is undone by restoreToCount.
            int restoreCount = c.save(1);
            c.translate((float)this.popupBounds.left, (float)this.popupBounds.top);
            this.tempBounds.set(this.popupBounds);
            this.tempBounds.offsetTo(0, 0);
            this.background.setBounds(this.tempBounds);
            this.background.setAlpha((int)(255.0F * this.alpha));
            this.background.draw(c);
            this.textPaint.setAlpha((int)(255.0F * this.alpha));
            // x centres the text width; the baseline is the bottom minus half the spare height,
            // e.g. height 100 and text height 40 give 70.
            c.drawText(this.text, (float)((this.popupBounds.width() - this.textBounds.width()) / 2), (float)(this.popupBounds.height() - (this.popupBounds.height() - this.textBounds.height()) / 2), this.textPaint);
            c.restoreToCount(restoreCount);
        }
    }

    public boolean isShowing()
    {
        return this.alpha > 0.0F && this.text != null;
    }
}
