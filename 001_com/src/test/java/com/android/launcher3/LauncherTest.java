/*
 * Covers the home screen. 22 apps are installed before each test, and the tests check page layout,
 * that the layout survives a restart, title fit with real text metrics, launching by tap, and
 * launch counting. It also holds install and icons, which the other launcher tests share: install
 * registers an app in Robolectric's package manager as a launchable activity, and icons walks a
 * view tree for app icons.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.valvavio.launcher.model.AppItemInfo;
import com.valvavio.launcher.model.AppUsageTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Sets the label as a non-localized label on both the application and the activity info, so it
     * is shown without resources. The MAIN and LAUNCHER filter makes the activity one that a query
     * for launchable apps returns.
     */
    public static void install(String pkg, String activity, String label) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        pm.installPackage(info);
        ComponentName c = new ComponentName(pkg, activity);
        ActivityInfo ai = pm.addActivityIfNotPresent(c);
        ai.nonLocalizedLabel = label;
        ai.applicationInfo = app;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(c, filter);
    }

    /**
     * Depth-first in child order: a BubbleTextView is taken without looking inside it, any other
     * ViewGroup is searched, and other views are skipped.
     */
    static List<TextView> icons(ViewGroup group) {
        List<TextView> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof BubbleTextView) {
                out.add((TextView) v);
            } else if (v instanceof ViewGroup) {
                out.addAll(icons((ViewGroup) v));
            }
        }
        return out;
    }

    @Before
    public void apps() {
        // 22 apps, more than one 4x5 page holds.
        for (int i = 0; i < 22; i++) {
            install("com.example.app" + i, "com.example.app" + i + ".Main", "App " + i);
        }
    }

    /** Each home title lies in its own cell under its icon, where the next row's icon does not cover it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics
    public void homeTitlesFitTheirCells() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        for (TextView icon : icons((ViewGroup) launcher.getWorkspace().getChildAt(0))) {
            // The top compound padding, which takes in the drawable above the text, plus one line
            // height must fit the view's height; otherwise the title's first line would run into
            // the next row.
            assertTrue(icon.getText() + " in " + icon.getHeight() + " px",
                    icon.getCompoundPaddingTop() + icon.getLineHeight() <= icon.getHeight());
        }
    }

    @Test
    public void homeShowsInstalledAppsAndKeepsLayoutAcrossStarts() {
        ActivityController<Launcher> first = Robolectric.buildActivity(Launcher.class).setup();
        Workspace workspace = first.get().getWorkspace();
        // 22 apps on a 4x5 grid: a full page and a second one.
        assertEquals(2, workspace.getChildCount());
        List<String> titles = new ArrayList<>();
        for (TextView icon : icons(workspace)) {
            titles.add(icon.getText().toString());
        }
        assertEquals(22, titles.size());
        assertTrue(titles.contains("App 21"));
        // The first activity is destroyed, so the second starts from what was stored.
        first.destroy();

        Launcher second = Robolectric.buildActivity(Launcher.class).setup().get();
        List<String> again = new ArrayList<>();
        for (TextView icon : icons(second.getWorkspace())) {
            again.add(icon.getText().toString());
        }
        // Same titles in the same order, so the layout read back matches the one first made.
        assertEquals(titles, again);
    }

    @Test
    public void tapStartsTheApp() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        TextView icon = icons(launcher.getWorkspace()).get(0);
        icon.performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(started);
        // The app number is the package suffix: com.example.app7 gives "7", so the icon must read
        // "App 7".
        assertEquals(icon.getText(), "App " + started.getComponent().getPackageName().substring("com.example.app".length()));
    }

    /** Each launch is counted; the records come most launched first. */
    @Test
    public void launchesAreCounted() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        List<TextView> icons = icons(launcher.getWorkspace());
        icons.get(0).performClick();
        icons.get(1).performClick();
        icons.get(1).performClick();
        // Icon 0 was tapped once and icon 1 twice, which gives two records, with the second app
        // first at a count of 2.
        List<AppUsageTracker.UsageRecord> records = launcher.getModel().getUsageTracker().getRecords(launcher);
        assertEquals(2, records.size());
        assertEquals(((AppItemInfo) icons.get(1).getTag()).getComponent(), records.get(0).component);
        assertEquals(2, records.get(0).count);
        assertEquals(1, records.get(1).count);
    }
}
