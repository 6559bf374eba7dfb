/*
 * Tests dropping workspace items on the uninstall bar. Setup installs four apps, marks the last as
 * a system app and builds a launcher before each test. A drop on the bar's centre must offer an
 * ordinary app to the uninstaller, remove an empty folder, and refuse a folder with apps or a
 * system app. Persistence is checked by building a second launcher that loads the stored layout
 * again.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Items dragged to the bar at the top, which shows while dragging. */
@RunWith(RobolectricTestRunner.class)
public class UninstallDropTargetTest {

    /**
     * Rebuilt in setup before each test, after the apps are installed.
     */
    private Launcher launcher;

    @Before
    public void apps() {
        for (int i = 0; i < 4; i++) {
            LauncherTest.install("com.example.app" + i, "com.example.app" + i + ".Main", "App " + i);
        }
        // Sets FLAG_SYSTEM on the package info the shadow package manager keeps, before the
        // launcher is built, so the launcher treats App 3 as a system app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.example.app3").applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
    }

    private void dragToBar(String title) {
        // Aims at the centre of the bar's view as laid out when the drag starts.
        float[] bar = DragDropTest.centre(launcher.findViewById(R.id.uninstall_target));
        DragDropTest.drag(launcher, DragDropTest.icon(launcher, title), bar[0], bar[1]);
    }

    /** An app goes to the uninstaller; an empty folder leaves the screen and the database. */
    @Test
    public void appIsOfferedToTheUninstallerAndAnEmptyFolderIsRemoved() {
        dragToBar("App 0");
        Intent uninstall = shadowOf(launcher).getNextStartedActivity();
        // The uninstaller is only asked via ACTION_DELETE with a package: URI; the app is still
        // installed, so its icon stays.
        assertEquals(Intent.ACTION_DELETE + " package:com.example.app0", uninstall.getAction() + " " + uninstall.getData());
        assertNotNull(DragDropTest.icon(launcher, "App 0"));

        // Dropping App 2 on App 1 makes a folder with the title Folder.
        DragDropTest.drag(launcher, "App 2", "App 1");
        // Each round opens the folder and drags one app out to a free cell, so after two rounds
        // the folder is empty.
        for (int i = 1; i <= 2; i++) {
            DragDropTest.tap(launcher, DragDropTest.icon(launcher, "Folder"));
            float[] free = DragDropTest.cellCentre(launcher, i, 4);
            DragDropTest.drag(launcher, DragDropTest.icon(launcher, "App " + i), free[0], free[1]);
        }
        dragToBar("Folder");
        assertNull(DragDropTest.icon(launcher, "Folder"));
        // A fresh launcher reads the stored layout, so the folder must be gone from the database
        // as well as from the screen.
        assertNull(DragDropTest.icon(Robolectric.buildActivity(Launcher.class).setup().get(), "Folder"));
        // The bar is hidden again once the drop ends.
        assertEquals(View.INVISIBLE, launcher.findViewById(R.id.uninstall_target).getVisibility());
    }

    /** A folder that holds apps, and a system app, are refused: they stay, and nothing is uninstalled. */
    @Test
    public void folderWithAppsAndSystemAppAreRefused() {
        DragDropTest.drag(launcher, "App 2", "App 1");
        dragToBar("Folder");
        dragToBar("App 3");
        // Neither drop may start any activity.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        Launcher again = Robolectric.buildActivity(Launcher.class).setup().get();
        // Both refused items are still in the stored layout, as a new launcher shows.
        assertNotNull(DragDropTest.icon(again, "Folder"));
        assertNotNull(DragDropTest.icon(again, "App 3"));
    }
}
