package com.valvavio.launcher.model;

import com.valvavio.theme.util.ThemeFolders;

/** Where the launcher's own files stand on the device. */
public final class LauncherPaths {
    /** The launcher's wallpapers, the folder the theme store lists too. */
    public static String WALLPAPER_DIR = ThemeFolders.getLauncherWallpaperFolder();

    /**
     * Holds only static paths and is never instantiated.
     */
    private LauncherPaths() {}
}
