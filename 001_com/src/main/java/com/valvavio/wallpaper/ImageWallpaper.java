package com.valvavio.wallpaper;

import android.service.wallpaper.WallpaperService;

/**
 * The launcher's image wallpaper service. getInstance() is the running service, or null when it
 * is not running.
 */
public class ImageWallpaper extends WallpaperService {

    /**
     * Set only between onCreate and onDestroy; both run on the main thread, so read it there.
     */
    private static ImageWallpaper instance;

    public static ImageWallpaper getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy, so getInstance() never returns a service that is being
        // torn down.
        instance = null;
        super.onDestroy();
    }

    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }
}
