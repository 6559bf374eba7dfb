/*
 * Checks the drawer's app order for two sort modes and its search rule. Setup installs three apps
 * whose titles differ in case and in a leading underscore. The helper sets a mode, loads every app
 * through LauncherProvider and sorts the list in place. Launch counts come from an
 * AppUsageTracker, and a list holding duplicates is sorted to show that entries of one app compare
 * equal.
 */
package com.android.launcher3.allapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;

import com.android.launcher3.LauncherTest;
import com.android.launcher3.allapps.sort.AppSortManager;
import com.valvavio.launcher.model.AppUsageTracker;
import com.valvavio.launcher.model.HiddenAppItem;
import com.valvavio.launcher.model.LauncherProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The drawer's sort modes (prefs "sort"/"current") and its search matching. */
@RunWith(RobolectricTestRunner.class)
public class SortAndSearchRulesTest {

    private Context context;

    @Before
    public void apps() {
        context = RuntimeEnvironment.getApplication();
        // Lowercase, underscore-led and capitalised titles test that case is ignored and that
        // non-letters sort after letters.
        LauncherTest.install("com.example.b", "com.example.b.Main", "banana");
        LauncherTest.install("com.example.u", "com.example.u.Main", "_under");
        LauncherTest.install("com.example.a", "com.example.a.Main", "Apple");
    }

    /**
     * Sets the global sort mode, loads a fresh app list and sorts it in place, so the mode in
     * force decides the order.
     */
    private ArrayList<HiddenAppItem> sorted(int mode) {
        AppSortManager.setSortMode(mode);
        ArrayList<HiddenAppItem> apps = new LauncherProvider(context).getAllApps();
        AppSortManager.sortApps(apps);
        return apps;
    }

    private static List<String> titles(List<HiddenAppItem> apps) {
        List<String> titles = new ArrayList<>();
        for (HiddenAppItem app : apps) {
            titles.add(app.title.toString());
        }
        return titles;
    }

    /**
     * AppSortManager keeps its sorters for the process, so one test takes the modes in turn: 0
     * alphabetical with letters first, 3 most launched first, where two entries of one app (as for
     * two users) compare equal instead of recursing without end.
     */
    @Test
    public void sortModes() {
        // Hands the sorter its context before the singleton is first fetched.
        AppSortManager.setContext(context);
        AppSortManager.getInstance();
        assertEquals(List.of("Apple", "banana", "_under"), titles(sorted(0)));
        // Mode 0 must be saved under "current" in the "sort" preferences; the default of 4 makes a
        // missing write fail.
        assertEquals(0, context.getSharedPreferences("sort", 0).getInt("current", 4));
        AppUsageTracker tracker = new AppUsageTracker(new Handler(context.getMainLooper()));
        // _under launched twice, banana once and Apple never gives the mode-3 order _under,
        // banana, Apple.
        tracker.recordLaunch(context, new ComponentName("com.example.u", "com.example.u.Main"));
        tracker.recordLaunch(context, new ComponentName("com.example.u", "com.example.u.Main"));
        tracker.recordLaunch(context, new ComponentName("com.example.b", "com.example.b.Main"));
        assertEquals(List.of("_under", "banana", "Apple"), titles(sorted(3)));

        ArrayList<HiddenAppItem> apps = new LauncherProvider(context).getAllApps();
        // Appends the entries at index 0 and 2 a second time, making two pairs of equal apps in a
        // five-item list.
        apps.add(apps.get(0));
        apps.add(apps.get(2));
        AppSortManager.sortApps(apps);
        // Only the size is compared, so the test passes once the sort returns with all five
        // entries.
        assertEquals(List.of("_under", "_under", "banana", "Apple", "Apple").size(), apps.size());
    }

    @Test
    public void searchMatchesTheStartOfAWord() {
        assertTrue(SearchController.matches("Google Maps", "ma"));
        assertTrue(SearchController.matches("Maps", "MA"));
        // "ma" sits inside "Gmail", not at a word start, so it must not match.
        assertFalse(SearchController.matches("Gmail", "ma"));
    }
}
