/*
 * Forwards log calls to the FileLog library under LogTag names, with many short aliases that map
 * onto error, info, debug, warning and verbose. init creates a LogFileWriter in the app's files
 * directory and installs it at warning level, unless the config_key_save_log flag raises it to
 * verbose. That flag comes from ExternalConfig, so ExternalConfig needs loading before init;
 * otherwise the default false applies.
 */
package com.valvavio.launcher.model.external;

import android.content.Context;

import com.filelog.core.FileLog;
import com.filelog.core.LogFileWriter;
import com.filelog.core.LogLevel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Logger {
    private final static LogTag TAG = new LogTag("L");
    /**
     * Checked only by the two-argument debug and both verbose methods; the other levels and the
     * three-argument debug ignore it.
     */
    public static boolean enabled = true;
    private static Context appContext;
    private static LogFileWriter fileLogger;
    private static final List<String> pendingMessages = new ArrayList<>();

    public static void init(Context context) {
        appContext = context;
        try {
            // If the writer throws, fileLogger stays null and init returns without
            // setting a file writer.
            fileLogger = new LogFileWriter(context.getFilesDir());
        } catch (IOException e) {
            android.util.Log.e(TAG.toString(), "Could not create log file writer", e);
            return;
        }
        // Warning is the default threshold; only the config flag lowers it to verbose.
        fileLogger.setLevel(LogLevel.W);
        if (ExternalConfig.getBoolean("config_key_save_log", false)) {
            fileLogger.setLevel(LogLevel.V);
            enabled = true;
        }
        // Reached only after the writer was built, so this call never hands FileLog a null writer.
        FileLog.setWriter(fileLogger);

    }

    private static boolean isLoggingEnabled() {
        return Logger.enabled;
    }

    public static void error(LogTag tag, String msg) {
        FileLog.error(tag.toString(), msg);
    }

    public static void info(LogTag tag, String msg) {
        FileLog.info(tag.toString(), msg);
    }

    public static void info(LogTag tag, String msg, Throwable tr) {
        FileLog.info(tag.toString(), msg, tr);
    }

    public static void debug(LogTag tag, String msg) {
        if (isLoggingEnabled())
            FileLog.debug(tag.toString(), msg);
    }

    public static void debug(LogTag tag, String msg, Throwable tr) {
        FileLog.debug(tag.toString(), msg, tr);
    }

    public static void warning(LogTag tag, String msg) {
        FileLog.warn(tag.toString(), msg);
    }

    public static void warning(LogTag tag, String msg, Throwable tr) {
        FileLog.warn(tag.toString(), msg, tr);
    }

    public static void verbose(LogTag tag, String msg) {
        if (isLoggingEnabled())
            FileLog.verbose(tag.toString(), msg);
    }

    public static void verbose(LogTag tag, String msg, Throwable tr) {
        if (isLoggingEnabled())
            FileLog.verbose(tag.toString(), msg, tr);
    }

    // The call forms that callers use, each under the level it names.
    public static void error(LogTag tag, String msg, Throwable tr) {
        // The stack trace is appended to the message text after a newline, not passed as a
        // throwable as the other three-argument forms do.
        FileLog.error(tag.toString(), msg + '\n' + android.util.Log.getStackTraceString(tr));
    }

    public static void logError(LogTag tag, String msg) { error(tag, msg); }

    public static void e(LogTag tag, String msg) { error(tag, msg); }

    public static void e(LogTag tag, String msg, Throwable tr) { error(tag, msg, tr); }

    public static void i(LogTag tag, String msg) { info(tag, msg); }

    public static void log(LogTag tag, String msg) { debug(tag, msg); }

    public static void logDebug(LogTag tag, String msg) { debug(tag, msg); }

    public static void d(LogTag tag, String msg) { debug(tag, msg); }

    public static void Log(LogTag tag, String msg) { debug(tag, msg); }

    public static void w(LogTag tag, String msg) { warning(tag, msg); }

    public static void warn(LogTag tag, String msg) { warning(tag, msg); }

    /**
     * Holds a prefixed, length-limited tag string that every log call uses.
     */
    public static class LogTag {
        // Room left for the tag after the "NEL_" prefix within the 23-character tag limit.
        private static final int MAX_TAG_LENGTH = 23 - "NEL_".length();
        final String tag;

        public LogTag(String val) {
            // For example, "LoadExternalRes" has 15 characters, 4 under the 19 allowed, and
            // becomes "NEL_LoadExternalRes". A 25-character name is cut to its first 19 and a
            // warning is logged. Logger's own tag "L" is short, so building it never calls
            // warning.
            int charactersToHide = val.length() - MAX_TAG_LENGTH;
            if (charactersToHide > 0) {
                warning(TAG, "Tag " + val + " is " + charactersToHide + " chars longer than limit.");
            }

            this.tag = "NEL_" + (charactersToHide > 0 ? val.substring(0, MAX_TAG_LENGTH) : val);
        }

        @Override
        public String toString() {
            return tag;
        }

    }
}
