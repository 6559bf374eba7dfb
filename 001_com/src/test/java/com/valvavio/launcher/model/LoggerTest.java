/*
 * Checks that the Logger set up by the application writes warnings to files/log/launcher.log, with
 * the tag prefixed "NEL_" behind the level letter W. Plain log lines are left out of the file.
 */
package com.valvavio.launcher.model;

import static org.junit.Assert.assertTrue;

import com.valvavio.launcher.model.external.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    /** The application sets the log going: warnings and errors reach the log file, debug lines do not. */
    @Test
    public void applicationLogsWarningsToItsFile() throws Exception {
        Logger.LogTag tag = new Logger.LogTag("Test");
        Logger.warn(tag, "low on cells");
        Logger.log(tag, "placing apps");
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "log/launcher.log");
        // The file is read right after the two calls with no wait, so the warning is already
        // written when warn returns.
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("W/NEL_Test: low on cells"));
        // The file text is the assertion message, so a failure shows what was written.
        assertTrue(text, !text.contains("placing apps"));
    }
}
