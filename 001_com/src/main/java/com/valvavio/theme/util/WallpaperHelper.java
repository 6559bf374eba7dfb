/*
 * Sets the system wallpaper from a file path, an asset or an open stream. Each route ends in
 * setWallpaperFromStream, which hands a non-null stream to WallpaperManager and closes it in a
 * finally block. IOExceptions are printed and not rethrown, so none of these methods reports a
 * failure to its caller.
 */
package com.valvavio.theme.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class WallpaperHelper {

    private final static Logger.LogTag logTag = new Logger.LogTag("WallpaperUtil");

    /**
     * An empty path is logged, but a missing file returns silently. The path and the display's
     * width and height in pixels go to BitmapUtils.scaleImageToJpegStream, and the resulting
     * stream is passed on.
     */
    public static void setWallpaperFromPath(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            Logger.logError(logTag, "wallpaper path is empty");
            return;
        }
        final File file = new File(filePath);
        if (!file.exists())
            return;

        try {
            final DisplayMetrics dm = context.getResources().getDisplayMetrics();
            final InputStream input = BitmapUtils.scaleImageToJpegStream(filePath,
                    dm.widthPixels, dm.heightPixels);

            setWallpaperFromStream(context, input);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static int[] emptyDimensions = {0, 0};

    /**
     * Takes ownership of input: the finally block closes it whether or not setStream succeeded.
     */
    public static void setWallpaperFromStream(Context context, InputStream input) {
        if (input == null)
            return;
        final WallpaperManager wpm = WallpaperManager.getInstance(context);
        try {
            try {
                wpm.setStream(input);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /** Sets the image of the app's assets at assetPath (such as "wallpaper/wallpaper_default.png"). */
    public static void setWallpaperFromAsset(Context context, String assetPath) {
        if (TextUtils.isEmpty(assetPath)) {
            Logger.logError(logTag, "wallpaper asset path is empty");
            return;
        }
        try {
            // A missing asset throws from open and is printed. A stream that opens is closed by
            // setWallpaperFromStream.
            setWallpaperFromStream(context, context.getAssets().open(assetPath));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void setDefaultWallpaper(Context context) {
        // The path from ThemeResourceUtil.getWallpaperPath goes through the same empty-path and
        // existence checks.
        setWallpaperFromPath(context, ThemeResourceUtil.getWallpaperPath());
    }
}
