/*
 * Drives the theme app end to end under Robolectric. Three .lwt theme files are imported through
 * ThemeModelImpl and shown by LocalTheme. One file deleted from disk disappears from the list, and
 * another is deleted through ThemeDetail's confirm dialog. A third is applied: the checks
 * afterwards cover the unzipped config, the database mark, the launcher preference, the system
 * wallpaper and the relaunch intent. Applying ends in System.exit, so interceptExit turns that
 * call into an exception that counts down exited. The test waits on that latch before checking the
 * apply's results and removes the security manager in a finally block.
 */
package com.valvavio.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.valvavio.theme.model.ThemeItem;
import com.valvavio.theme.model.dao.impl.ThemeDaoImpl;
import com.valvavio.theme.model.image.ThemeModelImpl;
import com.valvavio.theme.ui.LocalTheme;
import com.valvavio.theme.ui.ThemeDetail;
import com.valvavio.theme.util.ThemeFolders;

import java.io.File;
import java.security.Permission;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ThemeApplyTest {

    /** The apply ends in System.exit: stop there and let the test see what happened before it. */
    static final CountDownLatch exited = new CountDownLatch(1);

    /**
     * Every other permission check passes silently; only exit is stopped, by throwing after the
     * latch counts down, so the process keeps running.
     */
    @SuppressWarnings("removal")
    static void interceptExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exited.countDown();
                throw new SecurityException("exit intercepted");
            }
        });
    }

    /** A local theme is listed, then applied from its detail; a theme not applied can be deleted, there or outside. */
    @Test
    public void listApplyAndDelete() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Storage permissions are granted before the model and the activities touch the theme
        // folder.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ThemeModelImpl model = ThemeModelImpl.getInstance(context);
        // The third argument is the theme id later expected from getAppliedTheme, and the fourth
        // is the label looked up in the list.
        File ocean = ThemeFiles.lwt(new File(ThemeFolders.getThemeFolder(context), "Ocean.lwt"), "ocean", "Ocean");
        File sand = ThemeFiles.lwt(new File(ThemeFolders.getThemeFolder(context), "Sand.lwt"), "sand", "Sand");
        assertTrue(model.importTheme(ocean));
        assertTrue(model.importTheme(sand));
        File reef = ThemeFiles.lwt(new File(ThemeFolders.getThemeFolder(context), "Reef.lwt"), "reef", "Reef");
        assertTrue(model.importTheme(reef));

        // the list shows them, from the database
        Activity list = Robolectric.buildActivity(LocalTheme.class).setup().get();
        View decor = list.getWindow().getDecorView();
        // Waits until views with the labels Ocean and Reef appear in the list's view tree.
        ThemeFiles.await(() -> ThemeFiles.find(decor, "Ocean") != null && ThemeFiles.find(decor, "Reef") != null);

        // a file deleted outside the list leaves the list's items too
        android.support.v7.widget.RecyclerView grid = list.findViewById(R.id.local_theme_recyclerview);
        // The count is taken before Reef's file is deleted, so the wait below expects exactly one
        // item fewer.
        int count = grid.getAdapter().getItemCount();
        assertTrue(reef.delete());
        ThemeFiles.await(() -> grid.getAdapter().getItemCount() == count - 1);

        // delete: file and row go, the position comes back
        ThemeItem sandRow = ThemeDaoImpl.getInstance(context).findByPath(sand.getAbsolutePath());
        // The detail hands delete_position back in its result intent, which is checked after it
        // finishes.
        Intent open = new Intent(context, ThemeDetail.class).putExtra("theme_item", sandRow)
                .putExtra("from_local_theme", true).putExtra("delete_position", 1);
        Activity detail = Robolectric.buildActivity(ThemeDetail.class, open).setup().get();
        ((View) detail.findViewById(R.id.delete).getParent()).performClick(); // the action's whole view
        ThemeFiles.await(() -> ShadowDialog.getLatestDialog() != null);
        // Confirms the delete by clicking the dialog's OK button.
        ThemeFiles.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
        ThemeFiles.await(detail::isFinishing);
        assertEquals(1, Shadows.shadowOf(detail).getResultIntent().getIntExtra("delete_position", -1));
        assertTrue(!sand.exists());
        assertNull(ThemeDaoImpl.getInstance(context).findByPath(sand.getAbsolutePath()));

        // apply: unzipped into currentTheme, marked applied, wallpaper set, launcher restarted
        interceptExit();
        ThemeItem oceanRow = ThemeDaoImpl.getInstance(context).findByPath(ocean.getAbsolutePath());
        Activity apply = Robolectric.buildActivity(ThemeDetail.class,
                new Intent(context, ThemeDetail.class).putExtra("theme_item", oceanRow)).setup().get();
        try {
            apply.findViewById(R.id.theme_progressbar_apply).performClick();
            ThemeFiles.await(() -> exited.getCount() == 0); // the apply thread needs the main looper
        } finally {
            // Removing the manager even when the wait fails keeps exit interception from reaching
            // later tests.
            System.setSecurityManager(null);
        }

        // The theme is unzipped under currentTheme, where the launcher package's config.json must
        // now exist.
        assertTrue(new File(ThemeFolders.getCurrentThemeFile(context), "com.valvavio.launcher/config.json").exists());
        assertTrue(ThemeDaoImpl.getInstance(context).findByPath(ocean.getAbsolutePath()).isApplied());
        assertEquals("ocean", ThemeDaoImpl.getInstance(context).getAppliedTheme().getThemeId());
        assertTrue(context.getSharedPreferences("com.android.launcher3.prefs", 0).getBoolean("pref_state_reboot", false));
        assertNotNull(Shadows.shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // Other activities may have been started first, so the queue is drained until the one with
        // the VALVAVIO_LAUNCHER action appears or the queue runs out.
        Intent restart = Shadows.shadowOf(apply).getNextStartedActivity();
        while (restart != null && !"android.intent.action.VALVAVIO_LAUNCHER".equals(restart.getAction())) {
            restart = Shadows.shadowOf(apply).getNextStartedActivity();
        }
        assertNotNull("launcher not restarted", restart);
    }
}
