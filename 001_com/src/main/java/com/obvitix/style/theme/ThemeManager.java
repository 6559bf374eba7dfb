package com.obvitix.style.theme;

import java.util.Observable;

/**
 * The style's current colours, shared by the styled screens. Observers (the action bars) hear of
 * every change.
 */
public class ThemeManager extends Observable {

    public static boolean lightTheme = true;
    public static int actionBarColor = 0xFFF5F5F5;
    public static int width;
    public static int height;

    private static final ThemeManager instance = new ThemeManager();

    public static ThemeManager getInstance() {
        return instance;
    }

    /** Sets the action bar colour (light or dark text follows it) and tells the observers. */
    void setActionBarColor(int color) {
        actionBarColor = color;
        int r = (color >> 16) & 0xFF, g = (color >> 8) & 0xFF, b = color & 0xFF;
        // Weighted brightness from 0 to 255, since the weights add up to 1000; at 128 or above the
        // bar counts as light. The default 0xFFF5F5F5 gives 245, so light.
        lightTheme = (r * 299 + g * 587 + b * 114) / 1000 >= 128;
        // Without setChanged, Observable's notifyObservers tells no observer.
        setChanged();
        notifyObservers();
    }

    /** For the style manager, which lives in another package. */
    public static void applyColor(int color) {
        instance.setActionBarColor(color);
    }
}
