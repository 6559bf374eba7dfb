/*
 * Forwards messages to the launcher's external logger and gates only debug output on the static
 * enabled flag, so errors always pass through.
 */
package com.valvavio.theme.util;

/**
 * 日志记录
 * Wrapper for the launcher logger so debug logging can be disabled
 */
public class Logger {
    public static boolean enabled = true;

    /**
     * This subclass lets callers in this package build tags that the external logger's methods
     * accept.
     */
    public static final class LogTag extends com.valvavio.launcher.model.external.Logger.LogTag {
        public LogTag(String tag) {
            super(tag);
        }
    }

    public static void logDebug(LogTag tag, String message) {
        if (isEnabled()) {
            com.valvavio.launcher.model.external.Logger.logDebug(tag, message);
        }
    }

    public static void logError(LogTag tag, String message) {
        com.valvavio.launcher.model.external.Logger.logError(tag, message);
    }

    private static boolean isEnabled() {
        return enabled;
    }
}
