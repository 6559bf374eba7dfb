/*
 * Checks that InfoHelper's registration reports failure and stores no rows when nothing listens at
 * the configured server address. The App subclass writes a config.json naming a loopback port
 * before LauncherApplication starts.
 */
package com.android.launcher3.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.launcher3.LauncherApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = NoServerTest.App.class)
public class NoServerTest {

    /** The application, pointed at a local port where nothing answers. */
    public static class App extends LauncherApplication {
        @Override
        public void onCreate() {
            // Binding port 0 gets a free port. The socket closes at the end of the try, so nothing
            // listens on that port once the address is written.
            try (ServerSocket free = new ServerSocket(0)) {
                File theme = new File(getFilesDir(), "currentTheme/" + getPackageName());
                theme.mkdirs();
                Files.write(new File(theme, "config.json").toPath(), ("{\"config_upgrade_ip\":\"http://127.0.0.1:"
                        + free.getLocalPort() + "/v1/\"}").getBytes());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            super.onCreate();
        }
    }

    /** Without a server the registration reports failure and stores nothing. */
    @Test
    public void registrationFailsWithoutServer() throws Exception {
        // A one-element array, because the anonymous callback cannot assign to a local variable;
        // it counts the calls to registerFail.
        final int[] failed = new int[1];
        InfoHelper.getInstance().Register(new RegisterCallback() {
            public void registerSucess() {}
            public void registerFail() { failed[0]++; }
        });
        // The registration answers asynchronously, so the test waits for the first failure call
        // before checking that nothing was stored.
        UpgradeTest.await(() -> failed[0] > 0);
        assertNull(InfoHelper.getInstance().getUid());
        assertEquals(0, UpgradeTest.rows(RuntimeEnvironment.getApplication()));
    }
}
