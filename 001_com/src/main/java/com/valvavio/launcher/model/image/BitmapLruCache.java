/*
 * Memory cache of bitmaps keyed by string, whose size limit counts bytes because each entry weighs
 * its Bitmap.getByteCount; the least recently used entries are evicted once the limit is passed.
 */
package com.valvavio.launcher.model.image;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapLruCache extends LruCache<String, Bitmap> {

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    protected int bitmapByteCount(String key, Bitmap value) {
        return value.getByteCount();
    }
    @Override
    protected int sizeOf(String key, Bitmap value) {
        return bitmapByteCount(key, value);
    }
    public Bitmap getBitmap(String key) {
        return get(key);
    }
    /**
     * An existing entry is kept, and the lookup also marks it as most recently used.
     */
    public void cacheIfAbsent(String key, Bitmap value) {
        Bitmap bitmap = getBitmap(key);
        if(bitmap == null) {
            put(key, value);
        }
    }
}
