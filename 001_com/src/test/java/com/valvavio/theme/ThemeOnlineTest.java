package com.valvavio.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valvavio.stubs.ThemeServer;
import com.valvavio.theme.model.remote.ThemeApi;
import com.valvavio.theme.ui.OnLineTheme;
import com.valvavio.theme.ui.ThemeDetail;
import com.valvavio.theme.ui.ThemeMain;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ThemeOnlineTest {

    /** The catalogue comes from the server page by page; a failed request shows retry, and retry loads. */
    @Test
    public void catalogueLoadsAndRetries() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server");
        for (int i = 1; i <= 10; i++) {
            ThemeFiles.lwt(new File(folder, "t" + i + ".lwt"), "t" + i, String.format("Theme %02d", i));
        }
        ThemeServer server = new ThemeServer(folder, "127.0.0.1", 0);
        String url = server.url();
        server.stop(); // nothing answers yet
        ThemeApi.resolveServerUrl();
        ThemeApi.serverUrl = url;

        Activity activity = Robolectric.buildActivity(OnLineTheme.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        ThemeFiles.await(() -> ThemeFiles.find(decor, "Retry") != null);

        server = new ThemeServer(folder, "127.0.0.1", Integer.parseInt(url.replaceAll(".*:", "")));
        try {
            ThemeFiles.find(decor, "Retry").performClick();
            ThemeFiles.await(() -> ThemeFiles.find(decor, "Theme 01") != null);
            assertTrue(ThemeFiles.find(decor, "Retry") == null);

            // ThemeMain shows the first six as featured themes; a tap opens the detail of that theme
            Activity main = Robolectric.buildActivity(ThemeMain.class).setup().get();
            View mainDecor = main.getWindow().getDecorView();
            ThemeFiles.await(() -> ThemeFiles.find(mainDecor, "Theme 06") != null);
            ThemeFiles.find(mainDecor, "Theme 06").performClick();
            Intent detail = Shadows.shadowOf(main).getNextStartedActivity();
            if (detail == null) { // the click lands on the cell, not on its label
                ((View) ThemeFiles.find(mainDecor, "Theme 06").getParent()).performClick();
                detail = Shadows.shadowOf(main).getNextStartedActivity();
            }
            assertNotNull(detail);
            assertEquals(ThemeDetail.class.getName(), detail.getComponent().getClassName());
        } finally {
            server.stop();
        }
    }
}
