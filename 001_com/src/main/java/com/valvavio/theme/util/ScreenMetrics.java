/*
 * Reads the display's real pixel size and keeps its shorter side, shared through a lazily created
 * static instance.
 */
package com.valvavio.theme.util;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

/**
 * screen metrics
 */
public class ScreenMetrics {
    private int minSide;
    private int maxSide;

    public static ScreenMetrics instance = null;

    public ScreenMetrics(Context context) {
        WindowManager windowManager = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point smallestSize = new Point();
        Point largestSize = new Point();
        display.getCurrentSizeRange(smallestSize, largestSize);

        Point realSize = new Point();
        display.getRealSize(realSize);
        // Taking min and max of the real size makes the result independent of the current
        // orientation, so 1080x2340 gives minSide 1080 either way.
        minSide = Math.min(realSize.x, realSize.y);
        maxSide = Math.max(realSize.x, realSize.y);
    }

    /**
     * The context is used only on the first call; later calls return the cached instance.
     */
    public static ScreenMetrics getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenMetrics(context);
        }
        return instance;
    }

    public int getMinSide() {
        return minSide;
    }
}
