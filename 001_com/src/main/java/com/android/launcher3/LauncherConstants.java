package com.android.launcher3;

import android.content.Context;

import com.valvavio.launcher.R;
import com.valvavio.launcher.model.GridSettings;
import com.valvavio.launcher.model.external.ExternalConfig;

/**
 * Process-wide launcher settings, set up once by the application before anything reads them.
 */
public final class LauncherConstants {

    /** Where the launcher's files stand when /system/etc/launcher has none. */
    public static final String FALLBACK_WORKSPACE_PATH = "/vendor/etc/launcher/default_workspace.xml";
    public static final String FALLBACK_WORKSPACE_SINGLE_PATH = "/vendor/etc/launcher/default_workspace_single.xml";
    public static final String FALLBACK_CONFIG_JSON_PATH = "/vendor/etc/launcher/config.json";
    public static final String FALLBACK_EXTERNAL_RES_PATH = "/vendor/etc/launcher/LauncherExternalRes.apk";

    /**
     * Null until init runs. Before then getInstance returns null, and getCellCountX and
     * getCellCountY throw NullPointerException.
     */
    private static LauncherConstants instance;

    private final Context context;

    private LauncherConstants(Context context) {
        this.context = context;
    }

    /**
     * A second call replaces the instance, and anyone holding the old one keeps its context.
     */
    public static void init(Context context) {
        instance = new LauncherConstants(context);
    }

    public static LauncherConstants getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    /** The largest grid of a folder's page. */
    public GridSettings getGridSettings() {
        // Builds a new object on each call from the folder's max count resources.
        return new GridSettings(context.getResources().getInteger(R.integer.config_folder_max_count_x),
                context.getResources().getInteger(R.integer.config_folder_max_count_y));
    }

    /** Folder cells leave less room under the icon (config.json config_compact_layout). */
    public static boolean useCompactLayout() {
        return ExternalConfig.getBoolean("config_compact_layout", false);
    }

    /** Folder icons show their items as a stack in a ring (config.json config_portal_mode). */
    public static boolean isPortalMode() {
        return ExternalConfig.getBoolean("config_portal_mode", false);
    }

    /** How many used apps are predicted (config.json config_usage_apps_max_count). */
    public static int getUsageAppsMaxCount() {
        // Falls back to 4 when config.json does not set the key.
        return ExternalConfig.getInt("config_usage_apps_max_count", 4);
    }

    /** Used apps are predicted (config.json config_usage_apps_enabled). */
    public static boolean isUsageAppsEnabled() {
        return ExternalConfig.getBoolean("config_usage_apps_enabled", true);
    }

    /** Icon labels take more than one line (config.json config_multi_line). */
    public static boolean isMultiLine() {
        return ExternalConfig.getBoolean("config_multi_line", false);
    }

    /** Columns of a workspace page. */
    public static int getCellCountX() {
        return instance.context.getResources().getInteger(R.integer.config_cell_count_x);
    }

    /** Rows of a workspace page. */
    public static int getCellCountY() {
        return instance.context.getResources().getInteger(R.integer.config_cell_count_y);
    }

    /** The drawer's look: 0 over the wallpaper, 1 a white panel, 2 a dark one. */
    public static int getThemeType() {
        // setAppDrawerBackground stores any int unchecked, so values outside 0 to 2 can come back
        // from here.
        return com.valvavio.launcher.model.LauncherPrefs.getInstance().getInt("app_drawer_background", 0);
    }

    /** The drawer's look as edit mode's background dialog stores it (see getThemeType). */
    public static int getAppDrawerBackground() {
        return getThemeType();
    }

    public static void setAppDrawerBackground(int type) {
        com.valvavio.launcher.model.LauncherPrefs.getInstance().putInt("app_drawer_background", type);
    }

    /**
     * Edit mode's buttons when config.json names none: 1 wallpapers, 2 widgets, 3 effects,
     * 4 launcher settings, 5 system settings, 6 themes, 7 drawer background, 8 hide apps.
     */
    public static java.util.ArrayList<Integer> getDefaultEditButtons() {
        // A new mutable list on each call, so a caller may change it without touching anyone
        // else's copy.
        return new java.util.ArrayList<>(java.util.Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8));
    }

    public static boolean isSearchBarVisible() {
        return true;
    }

    /** At most one row of predicted apps in the drawer. */
    public static int getMaxPredictedApps() {
        // Equals the column count, so the predicted apps fill at most one row: 5 columns give 5.
        return getCellCountX();
    }

    public static String getSharedPreferencesKey() {
        return "com.android.launcher3.prefs";
    }
}
