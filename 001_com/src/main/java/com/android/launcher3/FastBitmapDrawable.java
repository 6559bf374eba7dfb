package com.android.launcher3;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

/**
 * An icon drawable that can be brightened: brightness 0 leaves it as it is, 255 makes it white.
 */
public abstract class FastBitmapDrawable extends Drawable {

    private int brightness;

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
        // The white's alpha is the brightness, and SRC_ATOP paints only over the icon, so 128
        // gives about half white.
        setColorFilter(brightness == 0 ? null
                : new PorterDuffColorFilter(Color.argb(brightness, 255, 255, 255), PorterDuff.Mode.SRC_ATOP));
    }
}
