/*
 * Sets a bundled asset image as the wallpaper once, on the launcher's first run.
 * applyFirstRunWallpaper reads an int flag from the launcher preferences, posts a delayed task on
 * a Handler and then sets the flag. When the task runs, it finds the first matching image under
 * the assets' wallpaper folder and passes that path to WallpaperHelper.setWallpaperFromAsset.
 */
package com.android.launcher3.editmode.wallpaper.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Handler;
import android.text.TextUtils;

import com.valvavio.launcher.model.LauncherPrefs;
import com.valvavio.theme.util.WallpaperHelper;

import java.io.File;
import java.io.IOException;

public class FirstRunWallpaperSetter {
    private Context context;
    private Handler handler;

    public FirstRunWallpaperSetter(Context context) {
        // The no-argument Handler binds to the calling thread's Looper, so this object must be
        // built on a thread that has one, and the delayed task runs on that thread.
        this.handler = new Handler();
        this.context = context;
    }

    public void applyFirstRunWallpaper() {
        SharedPreferences sp = LauncherPrefs.getPrefs();
        int appFirstRun = sp.getInt("launcher_first_run", 0);
        // 0 is the default when the key is absent, so only a fresh install schedules the task; the
        // flag becomes 1 right after posting, well before the 3-second delay ends, so later calls
        // never schedule again even if the task has not yet run.
        if (appFirstRun == 0) {
            scheduleWallpaperSet();
            sp.edit().putInt("launcher_first_run", 1)
                    .apply();
        }
    }

    private void scheduleWallpaperSet() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The asset path is looked up when the task runs, not when it is posted, and it is
                // null if no asset matches.
                WallpaperHelper.setWallpaperFromAsset(context, findDefaultWallpaperPath());
            }
        }, 3000L);
    }

    /**
     * Returns the first name, in the order AssetManager.list gives, that starts with wallpaper and
     * ends in .jpg or .png; for example, wallpaper_a.png becomes wallpaper/wallpaper_a.png.
     * Returns null when nothing matches or the listing throws.
     */
    public String findDefaultWallpaperPath() {
        String wallpaperPath = null;
        AssetManager am = context.getAssets();
        try {
            String[] wallpaperDirs = am.list("wallpaper");
            if (wallpaperDirs != null && wallpaperDirs.length > 0) {
                for (String wallpaper : wallpaperDirs) {
                    if (!TextUtils.isEmpty(wallpaper)) {
                        if (wallpaper.startsWith("wallpaper")) {
                            if (wallpaper.endsWith(".jpg") || wallpaper.endsWith(".png")) {
                                wallpaperPath = "wallpaper" + File.separator + wallpaper;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return wallpaperPath;
    }
}
