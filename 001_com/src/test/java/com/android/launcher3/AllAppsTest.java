/*
 * Drives the launcher's app drawer under Robolectric the way a user would. Apps are put into the
 * shadow package manager before each test, then a Launcher activity is built and set up, and
 * clicks, key events and back presses go through its views. The static helpers titles, icon and
 * openDrawer read and open the drawer. type sends real key events and then drains the main looper,
 * so posted filtering has run before titles are read. Installing apps and walking views for icons
 * rely on LauncherTest.install and LauncherTest.icons.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvavio.launcher.model.AppUsageTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The app drawer, opened from the launcher as a user opens it. */
@RunWith(RobolectricTestRunner.class)
public class AllAppsTest {

    /**
     * The apps are installed in the order Maps, Clock, Mail, so the alphabetical order the drawer
     * test expects comes from the launcher, not from install order.
     */
    @Before
    public void apps() {
        LauncherTest.install("com.example.maps", "com.example.maps.Main", "Maps");
        LauncherTest.install("com.example.clock", "com.example.clock.Main", "Clock");
        LauncherTest.install("com.example.mail", "com.example.mail.Main", "Mail");
    }

    /**
     * Collects the text of each icon under root that is actually shown, so a closed drawer or
     * filtered-out icons give no titles; the order is the depth-first child order of
     * LauncherTest.icons.
     */
    static List<String> titles(View root) {
        List<String> out = new ArrayList<>();
        for (TextView v : LauncherTest.icons((ViewGroup) root)) {
            if (v.isShown()) {
                out.add(v.getText().toString());
            }
        }
        return out;
    }

    /**
     * Returns the first icon whose text equals title, shown or not, or null when none matches; a
     * caller that clicks the result then fails with a NullPointerException.
     */
    static TextView icon(View root, String title) {
        for (TextView v : LauncherTest.icons((ViewGroup) root)) {
            if (title.contentEquals(v.getText())) {
                return v;
            }
        }
        return null;
    }

    /**
     * Builds and sets up a fresh Launcher (create, start, resume) and opens the drawer with its
     * button.
     */
    static Launcher openDrawer() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        launcher.findViewById(R.id.all_apps_button).performClick();
        return launcher;
    }

    @Test
    public void drawerListsAppsAndATapLaunchesAndCounts() {
        Launcher launcher = openDrawer();
        View drawer = launcher.findViewById(R.id.apps_view);
        // Apps installed as Maps, Clock, Mail come back sorted by title.
        assertEquals(List.of("Clock", "Mail", "Maps"), titles(drawer));
        TextView maps = icon(drawer, "Maps");
        // The opened drawer has taken focus into its own view tree.
        assertTrue(drawer.findFocus() != null);
        maps.performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.example.maps", started.getComponent().getPackageName());
        List<AppUsageTracker.UsageRecord> records = launcher.getModel().getUsageTracker().getRecords(launcher);
        // The single tap above is the only launch, so the first record counts 1.
        assertEquals(1, records.get(0).count);
        launcher.onBackPressed();
        // Back closes the drawer, so its view is no longer shown.
        assertFalse(drawer.isShown());
    }

    /** The predicted row: the launched apps, then config's default usage apps not yet in it. */
    @Test
    public void predictedRowTakesLaunchesThenDefaultUsageApps() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // One launch of Clock is recorded before the drawer opens, so Clock leads the predicted
        // row.
        launcher.getModel().getUsageTracker().recordLaunch(launcher, new android.content.ComponentName("com.example.clock", "com.example.clock.Main"));
        // defaultUsageApps is a static list, so entries added here would carry into later tests if
        // the finally block did not clear them.
        List<android.content.ComponentName> defaults = com.valvavio.launcher.model.external.ExternalConfig.defaultUsageApps;
        defaults.add(new android.content.ComponentName("com.example.clock", "com.example.clock.Main"));
        defaults.add(new android.content.ComponentName("com.example.maps", "com.example.maps.Main"));
        try {
            launcher.findViewById(R.id.all_apps_button).performClick();
            // The predicted row comes first: Clock, which was launched, then Maps, the default not
            // yet in the row; the default Clock is skipped as a duplicate. The full list Clock,
            // Mail, Maps follows.
            assertEquals(List.of("Clock", "Maps", "Clock", "Mail", "Maps"), titles(launcher.findViewById(R.id.apps_view)));
        } finally {
            defaults.clear();
        }
    }

    /**
     * Turns text into the virtual keyboard's key events (for "ma", the down and up of m, then of
     * a) and sends each through the activity. It then idles the main looper so that work the
     * filter posts has run.
     */
    static void type(Launcher launcher, String text) {
        for (android.view.KeyEvent key : android.view.KeyCharacterMap.load(
                android.view.KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            launcher.dispatchKeyEvent(key);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Keys typed in the drawer narrow its apps; text that matches none says so. */
    @Test
    public void typedKeysNarrowTheApps() {
        Launcher launcher = openDrawer();
        View drawer = launcher.findViewById(R.id.apps_view);
        // Drains whatever opening the drawer posted before any key arrives.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        type(launcher, "ma");
        assertEquals(List.of("Mail", "Maps"), titles(drawer));
        // The query accumulates: "ma" plus "x" is "max", which matches no title, so nothing is
        // shown and the empty text quotes the whole query.
        type(launcher, "x");
        assertEquals(List.of(), titles(drawer));
        TextView empty = launcher.findViewById(R.id.empty_text);
        assertEquals("No apps found for \"max\"", empty.getText().toString());
        launcher.onBackPressed();
        // Reopening after back shows all apps again, so closing the drawer clears the typed query.
        launcher.findViewById(R.id.all_apps_button).performClick();
        assertEquals(List.of("Clock", "Mail", "Maps"), titles(drawer));
    }

    /** An app hidden on the hidden-apps screen leaves the home screen and the drawer; shown again, it comes back. */
    @Test
    public void hiddenAppLeavesHomeAndDrawerAndComesBack() {
        // Starts in edit mode, whose layer offers the Hide apps screen.
        Launcher launcher = com.android.launcher3.editmode.EditModeTest.startInEditMode();
        View button = launcher.findViewById(R.id.all_apps_button);
        View hideApps = com.android.launcher3.editmode.EditModeTest.find(launcher.findViewById(R.id.edit_mode_layer), "Hide apps");
        hideApps.performClick();
        // A tap on an icon on the hidden-apps screen toggles that app; this first tap hides Maps.
        icon(launcher.findViewById(R.id.apps_hide_view), "Maps").performClick();
        launcher.onBackPressed();
        assertFalse(titles(launcher.getWorkspace()).contains("Maps"));
        button.performClick();
        assertEquals(List.of("Clock", "Mail"), titles(launcher.findViewById(R.id.apps_view)));
        launcher.onBackPressed();

        hideApps.performClick();
        // The same tap on the same screen shows Maps again, which brings it back to the home
        // screen.
        icon(launcher.findViewById(R.id.apps_hide_view), "Maps").performClick();
        launcher.onBackPressed();
        assertTrue(titles(launcher.getWorkspace()).contains("Maps"));
    }

    /** The search bar's button starts the global search activity, its voice button voice search. */
    @Test
    @org.robolectric.annotation.Config(shadows = com.valvavio.host.ShadowGlobalSearch.class)
    public void searchBarStartsSearch() {
        android.content.ComponentName search = new android.content.ComponentName("com.example.search", "com.example.search.Search");
        LauncherTest.install(search.getPackageName(), search.getClassName(), "Search");
        // The search activity registers for the global search action and for the web search action
        // that the voice button sends.
        shadowOf(launcher().getPackageManager()).addIntentFilterForActivity(search,
                filter(android.app.SearchManager.INTENT_ACTION_GLOBAL_SEARCH));
        shadowOf(launcher().getPackageManager()).addIntentFilterForActivity(search,
                filter("android.speech.action.WEB_SEARCH"));
        Launcher launcher = openDrawer();
        // The bar's button must resolve to the installed search activity, and the voice button's
        // intent carries the web search action.
        launcher.findViewById(R.id.search_bar_button).performClick();
        assertEquals(search, shadowOf(launcher).getNextStartedActivity().getComponent());
        launcher.findViewById(R.id.search_bar_voice).performClick();
        assertEquals("android.speech.action.WEB_SEARCH", shadowOf(launcher).getNextStartedActivity().getAction());
    }

    /**
     * Returns the Robolectric application, whose package manager is the one LauncherTest.install
     * fills.
     */
    private static android.app.Application launcher() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    private static android.content.IntentFilter filter(String action) {
        android.content.IntentFilter f = new android.content.IntentFilter(action);
        // CATEGORY_DEFAULT is added because implicit intents passed to startActivity only match
        // filters that declare it.
        f.addCategory(Intent.CATEGORY_DEFAULT);
        return f;
    }
}
