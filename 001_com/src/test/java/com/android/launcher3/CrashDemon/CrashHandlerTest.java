package com.android.launcher3.CrashDemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.launcher3.LauncherApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CrashHandlerTest.App.class)
public class CrashHandlerTest {

    /**
     * Set by the handler App installs first, so the test sees what the crash handler passes on.
     */
    static Throwable handedOn;

    /** The application as it starts after an update: the saved version is an older one. */
    public static class App extends LauncherApplication {
        @Override
        public void onCreate() {
            // An older saved versionCode makes hasNewVersion true, which is what makes the
            // application install the crash handler.
            getSharedPreferences("update", Context.MODE_PRIVATE).edit().putInt("versionCode", 41).commit();
            // Set before super.onCreate, so the crash handler finds this one as the previous
            // handler and passes crashes on to it.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn = e);
            super.onCreate();
        }
    }

    /**
     * After a version change the application installs the crash handler: a crash records the new
     * version, clears the flag and goes on to the handler that was there before. The crash test
     * receiver throws on code 1 and asks for an install on code 3.
     */
    @Test
    public void crashAfterUpdateIsHandled() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(CrashHelper.hasNewVersion(app));
        RuntimeException crash = new RuntimeException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, handedOn);
        assertFalse(CrashHelper.hasNewVersion(app));
        assertEquals(CrashHelper.getVersionCode(app, app.getPackageName()), CrashHelper.getSavedVersionCode(app));

        app.sendBroadcast(new Intent("com.valvavio.launcher.action.CRASH_TEST").setPackage(app.getPackageName()).putExtra("code", 1));
        // Code 1 throws in the receiver, which surfaces while the looper runs.
        assertThrows(NullPointerException.class, () -> shadowOf(Looper.getMainLooper()).idle());
        app.sendBroadcast(new Intent("com.valvavio.launcher.action.CRASH_TEST").setPackage(app.getPackageName()).putExtra("code", 3));
        shadowOf(Looper.getMainLooper()).idle();
        // Code 3 leads to an ACTION_INSTALL broadcast, which Robolectric records on the
        // application.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.valvavio.launcher.action.ACTION_INSTALL".equals(i.getAction())));
    }
}
