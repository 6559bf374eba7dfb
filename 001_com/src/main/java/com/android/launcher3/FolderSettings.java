package com.android.launcher3;

import com.valvavio.launcher.model.LauncherPrefs;

/**
 * The folders' settings: whether the full-screen folder draws its frame (pref {@code folder_bound}).
 */
public class FolderSettings {
    public boolean isBoundEnabled() {
        // Off until the pref is set to true.
        return LauncherPrefs.getInstance().getBoolean("folder_bound", false);
    }
}
