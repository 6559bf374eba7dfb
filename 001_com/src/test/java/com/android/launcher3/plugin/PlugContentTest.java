package com.android.launcher3.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.valvavio.host.HostPlugin;
import com.valvavio.host.ShadowMappedApk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMappedApk.class)
public class PlugContentTest {

    /** The plug-in shortcut's screen: PlugContentActivity hosts the ad folder, which shows the ad service's offers. */
    @Test
    public void shortcutScreenShowsTheAdFolderWithItsOffers() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File ads = File.createTempFile("ads", ".json");
        Files.write(ads.toPath(), ("[{\"campId\":\"1\",\"name\":\"Chess\",\"packageName\":\"com.example.chess\","
                + "\"url\":\"http://127.0.0.1/offer/chess\"}]").getBytes());
        System.setProperty("batmobi", ads.getPath());
        HostPlugin.signLauncher(app);
        HostPlugin.install(app, new File(HostPlugin.BUILT, "plugin.apk"));
        Robolectric.buildActivity(Launcher.class).setup();
        Intent intent = new com.android.launcher3.plugin.views.CustomShortcut(
                PluginManager.getInstance().getPluginInfo("shortcut_vir_folder")).getOnClickIntent(app.getPackageName());

        Activity screen = Robolectric.buildActivity(PlugContentActivity.class, intent).setup().get();
        GridView grid = null;
        for (int i = 0; i < 50 && (grid == null || grid.getChildCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            grid = screen.findViewById(com.valvavio.plugin.adwidget.R.id.grid_folder);
        }
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Chess", ((TextView) grid.getChildAt(0).findViewById(com.valvavio.plugin.adwidget.R.id.txt_title)).getText().toString());
    }
}
