package com.obvitix.style.manager;

import android.graphics.Color;

import com.obvitix.style.theme.ThemeManager;

/**
 * Applies a device style (DeviceProfile.getStyle(): the action bar colour, e.g. "#FF2196F3") to
 * the styled screens.
 */
public class StyleManager {

    /**
     * Made when the class loads, so every caller shares one instance.
     */
    private static final StyleManager instance = new StyleManager();

    public static StyleManager getInstance() {
        return instance;
    }

    public void applyStyle(String style) {
        try {
            // Surrounding spaces are ignored; a string parseColor rejects leaves the current
            // colour unchanged.
            ThemeManager.applyColor(Color.parseColor(style.trim()));
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            // not a colour: the current style stays
        }
    }
}
