/*
 * Both dimensions return IconRenderer.getSize(), so icons are square; the private constructor
 * blocks instantiation.
 */
package com.android.launcher3;

import com.valvavio.launcher.model.IconRenderer;

/**
 * Sizes of the workspace's icons.
 */
public final class LauncherConfig {

    private LauncherConfig() {}

    public static int getIconWidth() {
        return IconRenderer.getSize();
    }

    public static int getIconHeight() {
        return IconRenderer.getSize();
    }
}
