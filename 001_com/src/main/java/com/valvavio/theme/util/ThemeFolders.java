/*
 * Computes the storage locations for launcher themes and wallpapers. The download folders sit
 * under the app's directory in external storage and are created by createThemeFolders. The
 * launcher folders point at a system directory when it exists and otherwise at a fixed sdcard
 * path. None of the getters create the directories they return.
 */
package com.valvavio.theme.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ThemeFolders {

    private static final Logger.LogTag storageLog = new Logger.LogTag("Storage");
    /**
     * Read once when the class loads, so every download path shares this root.
     */
    private static final String externalRoot = Environment.getExternalStorageDirectory()
            .getAbsolutePath();

    /**
     * Creates the download root and its themes, wallpapers and format_wallpapers folders. mkdirs
     * also builds missing parents, and its failures are not reported.
     */
    public static void createThemeFolders(Context context) {
        Logger.logDebug (storageLog, "Create all launcher theme folder");

        final String[] folders = {getDownloadPath(context), getThemeFolder(context), getWallpaperPath(context, false),
                getWallpaperPath(context, true)};
        for (String path : folders) {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
    }

    public static String getDownloadPath(Context context) {
        // For package <package>, this yields <root>/Android/data/<package>/launcher.
        final String path = externalRoot + File.separator + "Android/data" + File.separator
                + context.getPackageName() + File.separator + "launcher";
        Logger.logDebug (storageLog, "Get Download Path: " + path);
        return path;
    }

    public static String getWallpaperFolder(Context context) {
        return getWallpaperPath(context, false);
    }

    public static String getWallpaperPath(Context context, boolean isFormat) {
        final String path = isFormat ? getDownloadPath(context) + File.separator + "format_wallpapers"
                : getDownloadPath(context) + File.separator + "wallpapers";
        Logger.logDebug (storageLog, "Get Download Wallpaper Path: isFormat:  " + isFormat + " \tPath: " + path);
        return path;
    }

    public static String getThemeFolder(Context context) {
        final String path = getDownloadPath(context) + File.separator + "themes";
        Logger.logDebug (storageLog, "Get Download Theme Path: " + path);
        return path;
    }

    /**
     * Checked on every call, so each launcher getter chooses the system or sdcard location at the
     * moment it runs.
     */
    private static boolean isSystemLauncherPresent() {
        final File dir = new File("/system/etc/launcher");
        return dir.exists() && dir.isDirectory();
    }

    public static String getLauncherFolder() {
        return isSystemLauncherPresent() ? "/system/etc/launcher" : "/sdcard/NE/launcher";
    }

    public static String getLauncherThemesFolder() {
        return isSystemLauncherPresent() ? "/system/etc/launcher/themes" : "/sdcard/NE/launcher/themes";
    }

    public static String getLauncherWallpaperFolder() {
        return getLauncherWallpaperPath(false);
    }

    public static String getLauncherWallpaperPath(boolean isFormat) {
        return isSystemLauncherPresent() ? isFormat ? "/system/etc/launcher/format_wallpapers" : "/system/etc/launcher/wallpapers"
                : isFormat ? "/sdcard/NE/launcher/format_wallpapers" : "/sdcard/NE/launcher/wallpapers";
    }

    /**
     * Lives in the app's internal files directory, not under the external download root.
     */
    public static String getCurrentThemeFile(Context context) {
        return context.getFilesDir().getPath()
                + File.separator
                + "currentTheme";
    }

    public static String getWallpaperDirectory(Context context) {
        return getWallpaperFolder(context);
    }
}
