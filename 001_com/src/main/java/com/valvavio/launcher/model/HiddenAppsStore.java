/*
 * Keeps the apps the user hid as one string set under "hidden_apps" in the launcher's preferences.
 * Each entry is the storage string of a component-and-user key, built with the application
 * context. isHidden tests whether that string is in the set, and setHidden writes the whole set
 * back.
 */
package com.valvavio.launcher.model;

import android.content.ComponentName;
import android.content.Context;

import com.android.launcher3.LauncherConstants;
import com.valvavio.launcher.model.external.ComponentKey;
import com.valvavio.launcher.model.render.IconRequest;

import java.util.Collections;

/**
 * The apps that the user hid, kept in the launcher's preferences as component keys.
 */
public final class HiddenAppsStore {

    static final String KEY = "hidden_apps";

    private HiddenAppsStore() {}

    public static boolean isHidden(ComponentName component, IconRequest user) {
        Context context = LauncherConstants.getInstance().getContext();
        String key = new ComponentKey(component, user).toStorageString(context);
        // The empty default makes every check false until an app has been hidden.
        return LauncherPrefs.getPrefs().getStringSet(KEY, Collections.<String>emptySet()).contains(key);
    }

    /** Hides the app of that user, or shows it again. */
    public static void setHidden(ComponentName component, IconRequest user, boolean hidden) {
        Context context = LauncherConstants.getInstance().getContext();
        String key = new ComponentKey(component, user).toStorageString(context);
        // The set is copied because the one getStringSet returns must not be modified. On the
        // copy, adding a key already present or removing an absent one leaves the contents
        // unchanged.
        java.util.Set<String> keys = new java.util.HashSet<>(
                LauncherPrefs.getPrefs().getStringSet(KEY, Collections.<String>emptySet()));
        if (hidden) {
            keys.add(key);
        } else {
            keys.remove(key);
        }
        LauncherPrefs.getPrefs().edit().putStringSet(KEY, keys).apply();
    }
}
