// Stand-in for the file-logging SDK com.filelog.core, which no registry serves: appends each line
// at or above its level to <dir>/log/launcher.log.
package com.filelog.core;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogFileWriter {
    private final File file;
    private LogLevel level = LogLevel.V;

    public LogFileWriter(File dir) throws IOException {
        File logDir = new File(dir, "log");
        if (!logDir.isDirectory() && !logDir.mkdirs()) {
            throw new IOException("Cannot create " + logDir);
        }
        file = new File(logDir, "launcher.log");
    }

    public void setLevel(LogLevel level) {
        this.level = level;
    }

    synchronized void write(LogLevel lineLevel, String tag, String msg, Throwable tr) {
        if (lineLevel.ordinal() < level.ordinal()) {
            return;
        }
        StringBuilder line = new StringBuilder()
                .append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()))
                .append(' ').append(lineLevel).append('/').append(tag).append(": ").append(msg).append('\n');
        if (tr != null) {
            StringWriter trace = new StringWriter();
            tr.printStackTrace(new PrintWriter(trace));
            line.append(trace);
        }
        try (FileWriter out = new FileWriter(file, true)) {
            out.write(line.toString());
        } catch (IOException e) {
            // A log line that cannot be written is dropped.
        }
    }
}
