package com.android.launcher3.zeroscreen;

import android.content.Context;

import com.valvavio.launcher.model.external.ExternalConfig;

/**
 * Whether the zero screen stands left of the first page (config.json config_zero_screen).
 */
public final class ZeroScreenUtils {

    private ZeroScreenUtils() {}

    public static boolean isZeroScreenEnabled(Context context) {
        // On when config.json leaves config_zero_screen unset. The context is not used.
        return ExternalConfig.getBoolean("config_zero_screen", true);
    }
}
