package com.valvavio.launcher.model.image;

import android.graphics.Bitmap;

/**
 * onLoadStart is called before any lookup; onBitmapLoaded may receive null when decoding fails.
 */
public interface BitmapCallback {
    void onLoadStart();
    void onBitmapLoaded(Bitmap bitmap);
}
