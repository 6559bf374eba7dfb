/*
 * Worker job that decodes one bitmap at a requested size, stores it in the shared
 * BitmapCacheManager and delivers it on the handler's thread. The path is tried as a file first,
 * and resId is used when no file exists there.
 */
package com.valvavio.launcher.model.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.os.Handler;

import java.io.File;

public class BitmapLoadTask implements Runnable {

    private Handler handler = null;
    private BitmapCallback callback = null;
    private Config config;

    private int width;
    private int height;
    private String path;
    private Resources resources;
    private int resId;

    public BitmapLoadTask(Context context, String path, int resId, Config config, int width,
                          int height, Handler mainHandler, BitmapCallback callback) {
        super();
        this.path = path;
        this.config = config;
        this.handler = mainHandler;
        this.width = width;
        this.height = height;
        this.callback = callback;
        // Only the Resources are kept from the Context, for the resource fallback.
        this.resources = context.getResources();
        this.resId = resId;
    }

    @Override
    public void run() {
        Bitmap result;
        // A missing file falls back to resId; either decoder may return null.
        if (new File(path).exists()) {
            result = BitmapLoader.decodeFile(path, config, width, height);
        } else {
            result = BitmapLoader.decodeResource(resources, resId, config, width, height);
        }
        // The result is stored under the path-based key even when the bitmap came from resId,
        // which matches the key loadFile looked up.
        String key = BitmapCacheManager.getInstance().cacheKey(path, width, height);
        BitmapCacheManager.getInstance().putCached(key, result);

        final Bitmap bitmap = result;
        // The callback is posted to the handler, which BitmapCacheManager sets to the main looper,
        // so callbacks may touch views; a null result is still delivered.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onBitmapLoaded(bitmap);
            }
        });
    }
}
