package com.valvavio.launcher.network;

import com.valvavio.launcher.model.external.Logger;

import java.util.Map;

/**
 * Reports a usage event with its parameters; the events go to the launcher's log.
 */
public final class EventReporter {

    private static final Logger.LogTag TAG = new Logger.LogTag("EventReporter");

    private EventReporter() {}

    public static void reportEvent(String event, Map<String, String> params) {
        // One info line: the event, a space, then the params map's toString.
        Logger.info(TAG, event + " " + params);
    }
}
