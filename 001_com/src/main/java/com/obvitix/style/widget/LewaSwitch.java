/*
 * A CompoundButton that draws a ScaleBitmapDrawable handle, built from the mask and slider
 * drawables and sized to the mask, and flips its checked state on each touch release. setChecked
 * animates the handle once the view is both attached and laid out; otherwise it sets the handle's
 * end state at once. While attached, it observes ThemeManager and animates the slider to
 * ThemeManager.width and height on each update. Below Lollipop it applies pendingChecked on attach
 * and then notifies OnLowVersionListener.
 */
package com.obvitix.style.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.CompoundButton;

import com.obvitix.style.AppResources;
import com.obvitix.style.theme.ThemeManager;

import java.util.Observable;
import java.util.Observer;

/**
 * 自定义Switch
 */
public class LewaSwitch extends CompoundButton implements Observer {
    private static final String TAG = LewaSwitch.class.getSimpleName();
    ScaleBitmapDrawable handle;
    boolean attached = false;
    boolean laidOut = false;
    boolean pendingChecked;
    /**
     * Records the state last given to the handle, so the animated path animates only on a real
     * change.
     */
    boolean lastChecked;

    private OnLowVersionListener lowVersionListener;

    int handleWidth;
    int handleHeight;

    public LewaSwitch(Context context) {
        this(context, null);
    }

    public LewaSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LewaSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Drawable mask = getResources().getDrawable(AppResources.Drawables.lewa_sliding_btn_mask);
        Drawable slider = getResources().getDrawable(AppResources.Drawables.lewa_sliding_btn_slider);
        handle = new ScaleBitmapDrawable(ThemeManager.width, ThemeManager.height, mask, slider);

        // The view's measured size is the mask's intrinsic width and minimum height.
        handleWidth = mask.getIntrinsicWidth();
        handleHeight = mask.getMinimumHeight();
        handle.setBounds(0, 0, handleWidth, handleHeight);
        // The callback routes the handle's invalidations to this view, and verifyDrawable accepts
        // them.
        handle.setCallback(this);

        handle.setAnimationDuration(100);
    }

    public void animateSlider(int width, int height) {
        handle.animateTo(width, height, !isChecked());

    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == handle || super.verifyDrawable(who);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so parents cannot resize the switch.
        setMeasuredDimension(handleWidth, handleHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.d(TAG, hashCode() + " draw " + handle.hashCode());
        super.onDraw(canvas);

        handle.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed so that ACTION_UP arrives after ACTION_DOWN; only the release
        // toggles, with no dragging.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:

                setChecked(!isChecked());
                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        laidOut = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        animateSlider(ThemeManager.width, ThemeManager.height);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //低版本在attach之后再应用之前设置的checked状态
            setChecked(pendingChecked);

            if (null != lowVersionListener) {
                lowVersionListener.onLowVersionAttached();
            }
        }
        // Registration is paired with deleteObserver in onDetachedFromWindow, so only attached
        // switches receive theme updates.
        ThemeManager.getInstance().addObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        ThemeManager.getInstance().deleteObserver(this);
    }

    public void setLowVersionListener(OnLowVersionListener lowVersionListener) {
        this.lowVersionListener = lowVersionListener;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // The CompoundButton constructor can call setChecked before handle is assigned, which is
        // why both branches check handle for null.
        boolean isChecked = isChecked();
        if (attached && laidOut) {
            Log.d(TAG, hashCode() + "setCheckedAnime " + isChecked);

            if (handle != null && lastChecked != isChecked) {
                handle.setChecked(isChecked);
                lastChecked = isChecked;
            }
        } else {
            Log.d(TAG, hashCode() + "setChecked " + isChecked);
            if (handle != null) {
                handle.setReversed(isChecked);
                lastChecked = isChecked;
            }
        }
    }

    /**
     * 低版本回调设置onCheckedChangeListener
     */
    public interface OnLowVersionListener {
        void onLowVersionAttached();
    }

    @Override
    public void update(Observable observable, Object data) {
        animateSlider(ThemeManager.width, ThemeManager.height);
    }
}
