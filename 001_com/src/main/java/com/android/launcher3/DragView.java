/*
 * Draws the dragged item's bitmap at its own size inside the drag layer. show adds it with
 * customPosition, so it is laid out at 0, 0, and move sets its translation so that the
 * registration point stays under the finger. remove detaches it only while it has a parent.
 */
package com.android.launcher3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;

/**
 * The picture of the dragged item that follows the finger in the drag layer.
 */
public class DragView extends View {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int registrationX;
    private final int registrationY;
    private DragLayer dragLayer;

    /** registrationX/Y: where the finger is on the bitmap. */
    public DragView(Context context, Bitmap bitmap, int registrationX, int registrationY) {
        super(context);
        this.bitmap = bitmap;
        this.registrationX = registrationX;
        this.registrationY = registrationY;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always as big as the bitmap, whatever the parent offers.
        setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    /** Tints the picture (0: no tint). */
    public void setColor(int color) {
        // SRC_ATOP tints only the bitmap's visible pixels and leaves the transparent ones clear.
        paint.setColorFilter(color == 0 ? null : new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        invalidate();
    }

    public void show(DragLayer layer, int touchX, int touchY) {
        dragLayer = layer;
        DragLayer.LayoutParams lp = new DragLayer.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        lp.customPosition = true;
        layer.addView(this, lp);
        move(touchX, touchY);
    }

    public void move(int touchX, int touchY) {
        // A touch at 130, 260 with registration 30, 60 puts the picture's corner at 100, 200.
        setTranslationX(touchX - registrationX);
        setTranslationY(touchY - registrationY);
    }

    public void remove() {
        // A second call, or one before show, does nothing, since the view then has no parent.
        if (getParent() != null) {
            dragLayer.removeView(this);
        }
    }
}
