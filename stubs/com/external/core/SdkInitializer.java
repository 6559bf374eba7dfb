// Stand-in for the outside SDK com.external.core, which no registry serves. Its one call starts
// the SDK for the application; here it records which application started it and, as the SDK's
// network mechanism, marks the time for calls to the launcher's server as come ("network_mechinasm"
// prefs, "call_time_ok"), which the upgrade check and registration wait for.
package com.external.core;

import android.app.Application;
import android.content.Context;

public final class SdkInitializer {
    private static Application application;

    private SdkInitializer() {}

    public static void init(Application app) {
        application = app;
        app.getSharedPreferences("network_mechinasm", Context.MODE_PRIVATE).edit()
                .putBoolean("call_time_ok", true).apply();
    }
}
