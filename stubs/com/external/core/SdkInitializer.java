// Stand-in for the outside SDK com.external.core, which no registry serves. Its one call starts
// the SDK for the application; here it only records which application started it.
package com.external.core;

import android.app.Application;

public final class SdkInitializer {
    private static Application application;

    private SdkInitializer() {}

    public static void init(Application app) {
        application = app;
    }
}
