/*
 * Follows each route by which the launcher opens the plug-in's ad content in PlugContentActivity:
 * the plug-in shortcut, the plug-in widget on the home screen, and the theme store's Recommended
 * link. Every test writes one offer to a temporary file named by a system property, signs the
 * launcher and installs the prebuilt plugin.apk through HostPlugin, and then builds the activity
 * from the intent its route produced. grid() and the recommendation loop both poll the main looper
 * until the offer list has views, then check that the single offer, Chess, is shown.
 */
package com.android.launcher3.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMappedApk.class)
public class PlugContentTest {

    /**
     * Holds only one offer, so the adapter count of 1 and the title "Chess" that grid() checks
     * follow directly from this file. The file is deleted when the JVM exits.
     */
    static File ads() throws Exception {
        File ads = File.createTempFile("ads", ".json");
        ads.deleteOnExit();
        Files.write(ads.toPath(), ("[{\"campId\":\"1\",\"name\":\"Chess\",\"packageName\":\"com.example.chess\","
                + "\"url\":\"http://127.0.0.1/offer/chess\"}]").getBytes());
        return ads;
    }

    /**
     * Returns v itself when it has a click listener or is not a ViewGroup. Otherwise it returns
     * the first descendant, found depth first, that has a listener, or v if none does. This
     * matters because the view found by its tag need not be the one that holds the listener.
     */
    static View clickable(View v) {
        for (int i = 0; !v.hasOnClickListeners() && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = clickable(((ViewGroup) v).getChildAt(i));
            if (found.hasOnClickListeners()) {
                return found;
            }
        }
        return v;
    }

    /** The ad folder's grid once the offers have loaded. */
    static GridView grid(Activity screen) throws Exception {
        GridView grid = null;
        // Offers load asynchronously, so the loop allows up to 50 rounds of a 50 ms sleep plus a
        // looper idle, about 2.5 s, before the asserts run.
        for (int i = 0; i < 50 && (grid == null || grid.getChildCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            grid = screen.findViewById(com.valvavio.plugin.adwidget.R.id.grid_folder);
        }
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Chess", ((TextView) grid.getChildAt(0).findViewById(com.valvavio.plugin.adwidget.R.id.txt_title)).getText().toString());
        return grid;
    }

    /** The plug-in shortcut's screen: PlugContentActivity hosts the ad folder, which shows the ad service's offers. */
    @Test
    public void shortcutScreenShowsTheAdFolderWithItsOffers() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Points offer loading at the file written by ads().
        System.setProperty("batmobi", ads().getPath());
        // The plug-in is signed and installed before the launcher is built, so it is already
        // present when Launcher starts.
        HostPlugin.signLauncher(app);
        HostPlugin.install(app, new File(HostPlugin.BUILT, "plugin.apk"));
        Robolectric.buildActivity(Launcher.class).setup();
        // Builds the same intent the plug-in shortcut fires on click, from the plug-in info
        // registered under shortcut_vir_folder.
        Intent intent = new com.android.launcher3.plugin.views.CustomShortcut(
                PluginManager.getInstance().getPluginInfo("shortcut_vir_folder")).getOnClickIntent(app.getPackageName());

        grid(Robolectric.buildActivity(PlugContentActivity.class, intent).setup().get());
        // the plug-in's events reach the launcher's reporter (LauncherManager.postEvent)
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("NEL_EventReporter").stream()
                .anyMatch(l -> l.msg.startsWith("op_virtualfolder_impression")));
    }

    /** A tap on the plug-in widget on the home screen opens the ad folder screen through the host (startActivityAndProviderContext). */
    @Test
    public void widgetOpensTheAdFolderScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        System.setProperty("batmobi", ads().getPath());
        HostPlugin.signLauncher(app);
        HostPlugin.install(app, new File(HostPlugin.BUILT, "plugin.apk"));
        com.android.launcher3.LauncherTest.install("com.example.maps", "com.example.maps.Main", "Maps");
        ActivityController<Launcher> c = Robolectric.buildActivity(Launcher.class).setup();
        // A state of 2 for widget_vir_folder places the plug-in widget at the next resume, as
        // PluginDesktopTest checks.
        app.sendBroadcast(new Intent("com.valvavio.launcher.UPGRADE_AD_CONFIG").putExtra("body",
                "{\"ver\":2,\"pt\":{\"widget_vir_folder\":2,\"quick_panel\":1}}"));
        shadowOf(Looper.getMainLooper()).idle();
        // The pushed states take effect on resume, so the launcher is paused and resumed after the
        // broadcast is handled.
        c.pause().resume();
        // Item type 5 is the plug-in widget, the same type PluginDesktopTest looks it up by.
        clickable(PluginDesktopTest.item(c.get(), 5)).performClick();
        Intent started = shadowOf(c.get()).getNextStartedActivity();
        // The started intent names the plug-in class to host, and the same intent is then used to
        // build PlugContentActivity.
        assertEquals("com.obvitix.ad.ui.AdFolderActivity", started.getStringExtra("plugin_class_name"));

        grid(Robolectric.buildActivity(PlugContentActivity.class, started).setup().get());
    }

    /** The theme store's "Recommended" link opens the plug-in's recommendations screen with the offers. */
    @Test
    public void themeStoreLinkOpensTheRecommendations() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        System.setProperty("batmobi", ads().getPath());
        HostPlugin.signLauncher(app);
        HostPlugin.install(app, new File(HostPlugin.BUILT, "plugin.apk"));
        Robolectric.buildActivity(Launcher.class).setup(); // the theme store is opened from the home screen (its shortcut)
        Activity main = Robolectric.buildActivity(com.valvavio.theme.ui.ThemeMain.class).setup().get();
        TextView link = main.findViewById(com.android.launcher3.R.id.theme_txt_navigate_recommend);
        assertEquals("Recommended", link.getText().toString());
        link.performClick();
        // The intent started by the link is replayed into PlugContentActivity below.
        Intent started = shadowOf(main).getNextStartedActivity();

        Activity screen = Robolectric.buildActivity(PlugContentActivity.class, started).setup().get();
        android.support.v7.widget.RecyclerView list = null;
        // Uses the same polling as grid(), but the recommendations screen shows the offer in a
        // RecyclerView with a txt_name label.
        for (int i = 0; i < 50 && (list == null || list.getChildCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            list = screen.findViewById(com.valvavio.plugin.adwidget.R.id.recommend_recyclerview);
        }
        assertEquals("Chess", ((TextView) list.getChildAt(0).findViewById(com.valvavio.plugin.adwidget.R.id.txt_name)).getText().toString());
    }
}
