/*
 * Shows a plug-in's offers in the quick panel and in an icon's swipe-down menu. The test writes a
 * temporary JSON list of two offers, puts its path in a system property, then signs the launcher
 * and installs the built plug-in APK. It installs a camera app that answers the two still-image
 * intents and a Maps app, and starts the Launcher. After that it broadcasts a config, idles the
 * looper and pauses and resumes the activity. Only then does it fling up to open the panel and
 * swipe down on icons to open their menus, waiting for the offers to load.
 */
package com.android.launcher3;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.valvavio.host.HostPlugin;
import com.valvavio.host.ShadowMappedApk;
import com.valvavio.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The plug-in's views in the quick panel's and the swipe menu's slots (EmdView), at state 2 of a pushed config. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowMappedApk.class)
public class PluginSlotsTest {

    /**
     * Polls at most 50 times with 50 ms sleeps, about 2.5 s in all, idling the main looper each
     * round so posted work can land. It returns the last menu read even when the offer never
     * shows, so the assertion message lists what was there.
     */
    static List<String> menuOnceLoaded(Launcher launcher, String offer) throws Exception {
        List<String> menu = MenusTest.menu(launcher);
        for (int i = 0; i < 50 && !menu.contains(offer); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            menu = MenusTest.menu(launcher);
        }
        return menu;
    }

    @Test
    public void quickPanelAndSwipeMenuShowThePluginOffers() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File ads = File.createTempFile("ads", ".json");
        ads.deleteOnExit();
        Files.write(ads.toPath(), ("[{\"campId\":\"1\",\"name\":\"Chess\",\"packageName\":\"com.example.chess\"},"
                + "{\"campId\":\"2\",\"name\":\"Poker\",\"packageName\":\"com.example.poker\"}]").getBytes());
        // The temporary file is removed on exit; the assertions expect the two names it lists,
        // Chess and Poker.
        System.setProperty("batmobi", ads.getPath());
        HostPlugin.signLauncher(app);
        HostPlugin.install(app, new File(HostPlugin.BUILT, "plugin.apk"));
        Start.install(app, "com.android.camera2", "com.android.camera.CameraLauncher", "Camera", "system",
                android.provider.MediaStore.ACTION_IMAGE_CAPTURE, android.provider.MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        Start.install(app, "com.example.maps", "com.example.maps.Maps", "Maps");
        ActivityController<Launcher> c = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = c.get();
        // The broadcast's body extra holds the JSON config, version 2, with a value per slot and a
        // filter for the pop-up menu.
        app.sendBroadcast(new Intent("com.valvavio.launcher.UPGRADE_AD_CONFIG").putExtra("body",
                "{\"ver\":2,\"pt\":{\"menu_recommend\":2,\"popmenu_recommend\":2,\"quick_panel\":1},"
                + "\"pt_filter\":{\"popmenu_recommend\":{\"ThirdApp\":2}}}"));
        shadowOf(Looper.getMainLooper()).idle();
        c.pause().resume();

        View workspace = launcher.getWorkspace();
        // Starts 20 px above the bottom edge at the middle and ends 40 px from the top, an upward
        // fling across the whole workspace.
        MenusTest.fling(launcher, workspace.getWidth() / 2f, workspace.getHeight() - 20, workspace.getWidth() / 2f, 40);
        List<String> panel = menuOnceLoaded(launcher, "Poker");
        assertTrue(panel.toString(), panel.containsAll(List.of("Recent apps", "Chess", "Poker")));
        // Back closes the panel, so the next gesture starts on the bare workspace.
        launcher.onBackPressed();

        MenusTest.swipeDown(launcher, "Camera"); // a menu whose kind the config leaves without the card
        // Camera's menu is opened and closed without a check before Maps' menu is read.
        launcher.onBackPressed();
        MenusTest.swipeDown(launcher, "Maps");
        List<String> menu = menuOnceLoaded(launcher, "Chess");
        assertTrue(menu.toString(), menu.containsAll(List.of("Uninstall", "Chess")));
    }
}
