/*
 * Wraps one private SharedPreferences file in typed get and put calls and keeps no values of its
 * own. Each call looks the file up again through the context that LauncherConstants holds, so that
 * context has to be available before the first call.
 */
package com.valvavio.launcher.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.launcher3.LauncherConstants;

/**
 * The launcher's own preferences file.
 */
public final class LauncherPrefs {

    private static final String FILE = "com.android.launcher3.prefs";
    /**
     * Created eagerly and stateless, so sharing the one instance across threads adds no state of
     * its own.
     */
    private static final LauncherPrefs INSTANCE = new LauncherPrefs();

    private LauncherPrefs() {}

    public static LauncherPrefs getInstance() {
        return INSTANCE;
    }

    /**
     * Static, so code that needs the raw SharedPreferences (for example, to listen for changes)
     * can skip the instance.
     */
    public static SharedPreferences getPrefs() {
        return LauncherConstants.getInstance().getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // getInt straight after sees the new value.
        getPrefs().edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }
}
