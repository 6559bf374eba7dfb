/*
 * Puts a loaded bitmap into an ImageView that is held weakly, so a pending load does not keep a
 * discarded view alive.
 */
package com.valvavio.launcher.model.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ImageViewCallback implements BitmapCallback {

    private WeakReference<ImageView> imageRef = null;
    private String tag;

    public ImageViewCallback(WeakReference<ImageView> imageRef, String tag) {
        super();
        this.imageRef = imageRef;
        this.tag = tag;
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        ImageView iv = imageRef.get();
        // Applies the bitmap only while the view's tag still equals the tag given at request time,
        // so a recycled view waiting for another image ignores stale results. Clearing the tag
        // afterwards makes later deliveries for the same tag be ignored.
        if (iv != null && bitmap != null && iv.getTag().equals(tag)) {
            iv.setImageBitmap(bitmap);
            iv.setTag("");
        }
    }

}
