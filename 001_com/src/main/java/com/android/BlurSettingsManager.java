package com.android;

import android.app.ActivityManager;
import android.content.Context;

import com.android.launcher3.BlurSettings;

/**
 * Blur is on where the device has the graphics for it.
 */
public class BlurSettingsManager implements BlurSettings {

    private boolean enabled;

    public BlurSettingsManager(Context context) {
        // Read once at construction, so blur is decided by the device's graphics class at that
        // moment.
        enabled = ActivityManager.isHighEndGfx();
    }

    @Override
    public boolean isBlurEnabled() {
        return enabled;
    }

    @Override
    public void release() {
        // Once released, blur stays off for the rest of this object's life.
        enabled = false;
    }
}
