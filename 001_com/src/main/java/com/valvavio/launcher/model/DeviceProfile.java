package com.valvavio.launcher.model;

import android.content.Context;

import com.android.launcher3.LauncherConstants;
import com.valvavio.launcher.model.external.ExternalConfig;

/**
 * What this device's launcher profile allows, read from config.json.
 */
public final class DeviceProfile {

    private static DeviceProfile instance;

    private Context context;
    private LauncherProvider model;

    private DeviceProfile() {}

    /** The process's profile, on the application's context (a new one for a new application). */
    public static synchronized DeviceProfile getInstance() {
        // Compared by identity: a different application context replaces the profile, and with it
        // the model built on the old one.
        if (instance == null || instance.context != LauncherConstants.getInstance().getContext()) {
            instance = new DeviceProfile();
            instance.context = LauncherConstants.getInstance().getContext();
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    /** The launcher's model, where the launches are counted. */
    public synchronized LauncherProvider getModel() {
        // Built once for each profile, under the profile's lock.
        if (model == null) {
            model = new LauncherProvider(context);
        }
        return model;
    }

    /** A memory cache of an eighth of the heap, in bytes. */
    public static int getCacheSize() {
        // With a 256 MB heap limit this gives 32 MB, that is 33554432.
        return (int) (Runtime.getRuntime().maxMemory() / 8);
    }

    /** Apps go into category folders on the workspace. */
    public static boolean usesCategoryLayout() {
        return ExternalConfig.getBoolean("config_category_layout", false);
    }

    public static boolean supportsBlankSpaceOccupy() {
        // Unlike the other switches, this one is on when config.json does not set it.
        return ExternalConfig.getBoolean("config_support_occupy_blank_space", true);
    }

    /** Extra checks are logged (config_debug). */
    public static boolean isDebugEnabled() {
        return ExternalConfig.getBoolean("config_debug", false);
    }

    /** config.json names a style for the styled screens (config_style: the action bar colour). */
    public static boolean hasStyle() {
        // A missing or empty config_style means no style.
        return !getStyle().isEmpty();
    }

    public static String getStyle() {
        return ExternalConfig.getString("config_style", "");
    }

    /** Edit mode offers no drawer background button (config_hide_background_button). */
    public static boolean shouldHideBackgroundButton() {
        return ExternalConfig.getBoolean("config_hide_background_button", false);
    }

    /** The launcher runs in its alternate mode rather than its standard one. */
    public static boolean isAlternateMode() {
        return ExternalConfig.getBoolean("config_alternate_mode", false);
    }
}
