/*
 * Robolectric tests that install activities through test helpers, start a Launcher and then read
 * the titles of the workspace's icons, after package broadcasts and after a restart. The first
 * test adds an app after start, then removes the first one from the shadow package manager before
 * its removal broadcast. The second test puts one app under the current user and under a work
 * profile, expecting the work copy with a badged label, and checks that moving that item and
 * restarting still shows only one badge.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.valvavio.host.ShadowProfileBadge;
import com.valvavio.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The home screen follows the package broadcasts, and shows the apps of the other profiles. */
@RunWith(RobolectricTestRunner.class)
public class PackageChangesTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The titles come in the order LauncherTest.icons gives the workspace's icons, so each
     * assertion checks order as well as content.
     */
    private static List<String> titles(Launcher launcher) {
        List<String> titles = new ArrayList<>();
        for (TextView icon : LauncherTest.icons(launcher.getWorkspace())) {
            titles.add(icon.getText().toString());
        }
        return titles;
    }

    /**
     * The data Uri has the package: scheme with the package name, and idling the main looper runs
     * the receivers before the caller asserts.
     */
    private void broadcast(String action, String pkg) {
        app.sendBroadcast(new Intent(action, Uri.fromParts("package", pkg, null)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installedAndRemovedAppsComeAndGo() {
        LauncherTest.install("com.example.a", "com.example.a.Main", "A");
        ActivityController<Launcher> first = Robolectric.buildActivity(Launcher.class).setup();
        LauncherTest.install("com.example.b", "com.example.b.Main", "B");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.b");
        assertEquals(List.of("A", "B"), titles(first.get()));

        // Both the activity and the package leave the shadow package manager before the broadcast,
        // so the app is gone once the launcher looks for it.
        shadowOf(app.getPackageManager()).removeActivity(
                new android.content.ComponentName("com.example.a", "com.example.a.Main"));
        shadowOf(app.getPackageManager()).removePackage("com.example.a");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.a");
        assertEquals(List.of("B"), titles(first.get()));
        first.destroy();
        // A new Launcher reads the stored workspace again, so this checks that the deletion was
        // saved and not only shown.
        assertEquals(List.of("B"), titles(Robolectric.buildActivity(Launcher.class).setup().get()));
    }

    @Test
    @Config(shadows = ShadowProfileBadge.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // LauncherActivityInfo's label needs the font's glyphs
    public void otherProfileAppsArePlacedBadged() throws Exception {
        LauncherTest.install("com.example.mail", "com.example.mail.Main", "Mail");
        Start.install(app, "com.example.mail", "com.example.mail.Main", "Mail", "work");

        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        assertEquals(List.of("Mail", "Work Mail"), titles(launcher));

        // the work app saved where it stands keeps one badge after the next start
        com.valvavio.launcher.model.ItemInfo work = (com.valvavio.launcher.model.ItemInfo) DragDropTest.icon(launcher, "Work Mail").getTag();
        // The move keeps the item where it stands, so it only writes the row again; the next start
        // must still read the label as "Work Mail" with a single badge.
        launcher.getModel().moveItem(work, work.container, work.screen, work.cellX, work.cellY);
        assertEquals(List.of("Mail", "Work Mail"), titles(Robolectric.buildActivity(Launcher.class).setup().get()));
    }
}
