/*
 * Loads bitmaps from assets or from files and resources at a requested size, and keeps them in one
 * in-memory LRU cache that is shared through a static instance. Each load builds a key from the
 * path and size. A cache hit is handed to the callback synchronously. A miss is submitted as a
 * decode job to a single-thread executor, so misses are decoded one at a time in submission order.
 * Decoded bitmaps are stored through putCached, which keeps the first bitmap stored for a key.
 */
package com.valvavio.launcher.model.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valvavio.launcher.model.DeviceProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BitmapCacheManager {

    private static List<Future<?>> pendingTasks = new ArrayList<>();
    private static BitmapLruCache memoryCache = null;
    private static ExecutorService executor;
    private static BitmapCacheManager instance;
    /**
     * Handler on the main looper, passed to each BitmapLoadTask so that its callback runs on the
     * UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private BitmapCacheManager(){
        initialize(DeviceProfile.getCacheSize());
    }

    /**
     * The first call builds the instance, whose constructor creates the cache and the executor;
     * after that all three statics are non-null and the same instance is returned.
     */
    public static BitmapCacheManager getInstance(){
        if(memoryCache == null || executor == null || instance == null){
            instance = new BitmapCacheManager();
        }
        return instance;
    }

    /**
     * The cache size is counted in bytes, because BitmapLruCache weighs each entry by
     * Bitmap.getByteCount; with a single worker thread, decodes never run in parallel.
     */
    private void initialize(int nCacheSize) {
        memoryCache = new BitmapLruCache(nCacheSize);
        executor = Executors.newFixedThreadPool(1);
    }

    /**
     * A null or empty path returns without any callback. The "/android_asset/" prefix keeps asset
     * keys apart from file keys with the same relative path. On a miss the decode runs on the
     * worker thread and onBitmapLoaded is called there, possibly with null, and a null result is
     * not cached.
     */
    public void loadAsset(final Context context, final String path, int resId, Config config, final int width, final int height, final BitmapCallback callback) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        callback.onLoadStart();
        final String key = cacheKey("/android_asset/" + path, width, height);
        Bitmap result = getCached(key);
        if (result != null) {
            callback.onBitmapLoaded(result);
        } else {
            execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = BitmapLoader.loadFromAssets(context, path, null, width, height);
                    putCached(key, bitmap);
                    callback.onBitmapLoaded(bitmap);
                }
            });
        }
    }
    /**
     * Uses the same key scheme as loadAsset, without the asset prefix. On a miss, BitmapLoadTask
     * decodes the file or falls back to resId, caches the result under this same key and posts the
     * callback to the main thread.
     */
    public void loadFile(Context context, String path, int resId, Config config, final int width, final int height, final BitmapCallback callback) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        callback.onLoadStart();
        String key = cacheKey(path, width, height);
        Bitmap bitmap = getCached(key);
        if (bitmap != null) {
            callback.onBitmapLoaded(bitmap);
        } else {
            BitmapLoadTask task = new BitmapLoadTask(context, path, resId, config, width, height, mainHandler, callback);
            execute(task);
        }
    }

    /**
     * Null jobs and jobs submitted after the executor has shut down are dropped, and no callback
     * is made.
     */
    public void execute(Runnable task) {
        if (task != null && !executor.isShutdown()) {
            Future<?> future = executor.submit(task);
            pendingTasks.add(future);
        }
    }

    /**
     * Example: path "icons/a.png" at 96×48 gives "#W96#H48icons/a.png"; the builder capacity is
     * only a presize hint.
     */
    public String cacheKey(String path, int width, int height) {
        StringBuilder key = new StringBuilder(path.length() + 12);
        key.append("#W").append(width).append("#H").append(height).append(path);
        return key.toString();
    }

    public Bitmap getCached(String key) {
        return memoryCache.getBitmap(key);
    }

    /**
     * Null bitmaps and empty keys are ignored, and an existing entry for the key is kept rather
     * than replaced.
     */
    public void putCached(String key, Bitmap bitmap) {
        if (bitmap != null && !TextUtils.isEmpty(key)) {
            memoryCache.cacheIfAbsent(key, bitmap);
        }
    }

    public void clear() {
        memoryCache.evictAll();
    }

    public void removeCached(String key) {
        if (!TextUtils.isEmpty(key)) {
            if (memoryCache.get(key) != null) {
                memoryCache.remove(key);
            }
        }
    }

}
