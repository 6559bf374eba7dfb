/*
 * Writes a theme config.json that lists com.example.app1's Main activity under pref_hide_app
 * before the application starts. The test then checks that the home screen shows only the other
 * two installed apps.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A theme config.json that is on the device when the process starts hides its components. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HiddenComponentTest.ThemedApplication.class)
public class HiddenComponentTest {

    public static class ThemedApplication extends LauncherApplication {
        @Override
        public void onCreate() {
            // Written before super.onCreate, so the file is on disk when the application starts;
            // the entry names package and class, with an empty widget.
            File dir = new File(getFilesDir(), "currentTheme/" + getPackageName());
            dir.mkdirs();
            try (FileWriter out = new FileWriter(new File(dir, "config.json"))) {
                out.write("{\"pref_hide_app\":[{\"package\":\"com.example.app1\","
                        + "\"class\":\"com.example.app1.Main\",\"widget\":\"\"}]}");
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            super.onCreate();
        }
    }

    @Test
    public void hiddenComponentStaysOffTheHomeScreen() {
        for (int i = 0; i < 3; i++) {
            LauncherTest.install("com.example.app" + i, "com.example.app" + i + ".Main", "App " + i);
        }
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        List<String> titles = new ArrayList<>();
        for (TextView icon : LauncherTest.icons(launcher.getWorkspace())) {
            titles.add(icon.getText().toString());
        }
        // Three apps installed and one hidden leave two icons, none of them App 1.
        assertEquals(2, titles.size());
        assertFalse(titles.contains("App 1"));
    }
}
