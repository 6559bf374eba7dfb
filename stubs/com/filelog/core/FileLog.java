// Stand-in for the file-logging SDK com.filelog.core, which no registry serves: hands each line to
// android.util.Log and to the writer set by setWriter.
package com.filelog.core;

import android.util.Log;

public final class FileLog {
    private static volatile LogFileWriter writer;

    private FileLog() {}

    public static void setWriter(LogFileWriter w) {
        writer = w;
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
        write(LogLevel.E, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        warn(tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
        write(LogLevel.W, tag, msg, tr);
    }

    public static void info(String tag, String msg) {
        info(tag, msg, null);
    }

    public static void info(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
        write(LogLevel.I, tag, msg, tr);
    }

    public static void debug(String tag, String msg) {
        debug(tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
        write(LogLevel.D, tag, msg, tr);
    }

    public static void verbose(String tag, String msg) {
        verbose(tag, msg, null);
    }

    public static void verbose(String tag, String msg, Throwable tr) {
        Log.v(tag, msg, tr);
        write(LogLevel.V, tag, msg, tr);
    }

    private static void write(LogLevel level, String tag, String msg, Throwable tr) {
        LogFileWriter w = writer;
        if (w != null) {
            w.write(level, tag, msg, tr);
        }
    }
}
