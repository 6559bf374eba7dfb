package com.valvavio.launcher.network;

import com.valvavio.launcher.model.external.Logger;

import java.util.Map;

/** Usage events of the launcher's screens, written to the launcher's log. */
public final class Analytics {
    private static final Logger.LogTag TAG = new Logger.LogTag("Analytics");

    private Analytics() {}

    public static void trackEvent(String event, Map<String, String> data) {
        // One info line: the event, a space, then the map's toString.
        Logger.info(TAG, event + " " + data);
    }
}
