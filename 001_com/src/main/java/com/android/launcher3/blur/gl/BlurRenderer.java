package com.android.launcher3.blur.gl;

import android.graphics.Bitmap;

import com.android.launcher3.Launcher;
import com.android.launcher3.animation.GLTextureView;

/**
 * Stand-in for the GL blur renderer (no GL here): the source is blurred on the CPU by scaling it
 * down by the radius and back up, and the view draws the result.
 */
public class BlurRenderer {

    private int radius = 1;
    private Bitmap blurBitmap;

    public BlurRenderer(Launcher launcher, GLTextureView view) {
    }

    public void setBlurRadius(int radius) {
        // A radius below 1 becomes 1, so the divisions in setSourceBitmap never divide by zero;
        // radius 1 keeps the full size.
        this.radius = Math.max(1, radius);
    }

    public void setSourceBitmap(Bitmap source) {
        if (source == null) {
            return;
        }
        // Example: a 1080x1920 source at radius 8 shrinks to 135x240 and is scaled back up, and
        // the lost detail is the blur. Each side keeps at least 1 pixel.
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / radius),
                Math.max(1, source.getHeight() / radius), true);
        setBlurBitmap(Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true), true);
    }

    /** A bitmap blurred elsewhere; recycleOld frees the one before. */
    public void setBlurBitmap(Bitmap blur, boolean recycleOld) {
        // The bitmap already held is not recycled when it is passed again, since it is kept.
        if (recycleOld && blurBitmap != null && blurBitmap != blur) {
            blurBitmap.recycle();
        }
        blurBitmap = blur;
    }

    public Bitmap getBlurBitmap() {
        return blurBitmap;
    }

    public boolean isReady() {
        return blurBitmap != null;
    }

    public void release() {
        setBlurBitmap(null, true);
    }
}
