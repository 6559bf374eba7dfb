/*
 * Draws one bitmap stretched to its bounds through a single paint, which carries the alpha,
 * filtering, shadow and color filter set on it. The size reported for layout is the width and
 * height given, not the bitmap's. Pressing swaps the paint's color filter for a dark tint, so it
 * replaces any filter set by setColorFilter, and releasing clears it.
 */
package com.android.launcher3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

/**
 * An icon bitmap drawn at a fixed size; it darkens while pressed and may cast a soft shadow.
 */
public class PreviewDrawable extends FastBitmapDrawable {

    /**
     * Translucent black laid only over the icon's own pixels (SRC_ATOP), so transparent areas stay
     * clear.
     */
    private static final int PRESSED_TINT = 0x66000000;

    private final Bitmap icon;
    private final int width;
    private final int height;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean pressed;

    public PreviewDrawable(Bitmap icon, int width, int height) {
        this.icon = icon;
        this.width = width;
        this.height = height;
    }

    public void setPressedState(boolean pressed) {
        // Only a change rebuilds the filter and redraws.
        if (this.pressed != pressed) {
            this.pressed = pressed;
            paint.setColorFilter(pressed ? new PorterDuffColorFilter(PRESSED_TINT, PorterDuff.Mode.SRC_ATOP) : null);
            invalidateSelf();
        }
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        paint.setFilterBitmap(filter);
    }

    public void setShadowEnabled(boolean enabled) {
        // Off sets radius 0, which removes the shadow layer.
        paint.setShadowLayer(enabled ? 4f : 0f, 0f, enabled ? 2f : 0f, Color.argb(96, 0, 0, 0));
    }

    @Override
    public void draw(Canvas canvas) {
        if (icon != null) {
            // A null source rect scales the whole bitmap into the bounds.
            canvas.drawBitmap(icon, null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
