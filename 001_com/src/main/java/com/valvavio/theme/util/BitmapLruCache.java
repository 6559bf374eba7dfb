/*
 * Caches bitmaps by string key in an LruCache sized by each bitmap's byte count, so maxSize is a
 * byte budget and the least recently used bitmaps are evicted first.
 */
package com.valvavio.theme.util;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapLruCache extends LruCache<String, Bitmap> {

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    protected int getBitmapByteSize(String key, Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return getBitmapByteSize(key, value);
    }
}
