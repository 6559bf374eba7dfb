/*
 * Robolectric tests that drive the launcher's edit mode through its wallpaper and widget lists.
 * Each test starts the launcher in edit mode, opens a list by clicking its label on the edit
 * layer, and taps an entry. It then checks the wallpaper manager, the workspace views, the started
 * intents or the latest toast. Several tests build a second Launcher activity to prove that what
 * was placed is read back after a restart. The helpers first and clock walk the view tree
 * depth-first, and openWidgets waits for the widget list to load before opening it.
 */
package com.android.launcher3.editmode;

import static com.android.launcher3.editmode.EditModeTest.find;
import static com.android.launcher3.editmode.EditModeTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherTest;
import com.android.launcher3.R;
import com.android.launcher3.WallpaperCropActivity;
import com.android.launcher3.editmode.wallpaper.util.WallpaperCropUtils;
import com.android.launcher3.widget.virtual.TimeAndDateView;
import com.valvavio.host.Start;
import com.valvavio.launcher.model.LauncherPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Edit mode's wallpaper and widget lists. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class EditModeListsTest {

    /**
     * JUnit runs this before each test, so every launcher started here already finds this app
     * installed; the room test below adds twenty more on top of it.
     */
    @org.junit.Before
    public void apps() {
        LauncherTest.install("com.example.maps", "com.example.maps.Main", "Maps");
    }

    /**
     * Reads the system wallpaper bitmap back through the Robolectric shadow of WallpaperManager;
     * right after start it is null, as the first test asserts.
     */
    static Bitmap wallpaper() {
        return shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    /**
     * Writes a blank 40x80 ARGB_8888 bitmap as PNG at quality 100 and returns the same file, so
     * callers create and use it in one expression; the file name's extension does not change the
     * format, so Sky.JPG still holds PNG bytes.
     */
    static File png(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The list holds the app's wallpaper and the folder's images, whatever the case of their names
     * (not a file that does not decode);
     * a tap sets one. The first start sets the app's wallpaper after 3 s.
     */
    @Test
    public void wallpaperListSetsTheTappedWallpaper() throws Exception {
        // The temp folder is fresh on each run and LauncherPaths.WALLPAPER_DIR is pointed at it
        // before the launcher starts, so the folder holds only the three files written here.
        File dir = Files.createTempDirectory("wallpapers").toFile();
        LauncherPaths.WALLPAPER_DIR = dir.getPath();
        png(new File(dir, "sea.png"));
        png(new File(dir, "Sky.JPG"));
        // Text bytes under an image extension: the list must leave this file out, as the
        // assertNull on broken.jpg checks.
        Files.write(new File(dir, "broken.jpg").toPath(), "not an image".getBytes());
        Launcher launcher = EditModeTest.startInEditMode();
        // Right after start no wallpaper is set yet; the first-start wallpaper comes only after
        // the 3 s delay checked at the end.
        assertNull(wallpaper());
        View list = launcher.findViewById(R.id.edit_wallpaper_list);
        // Clicking the Wallpapers label on the edit layer opens the list; idle(300) runs before
        // the list is searched.
        find(launcher.findViewById(R.id.edit_mode_layer), "Wallpapers").performClick();
        idle(300);
        assertNotNull(find(list, "wallpaper_default.png"));
        assertNull(find(list, "broken.jpg"));
        assertNotNull(find(list, "Sky.JPG"));
        // A tap on a folder image sets a system wallpaper at once, before any delay.
        find(list, "sea.png").performClick();
        assertNotNull(wallpaper());
        // After 3 s the first-start wallpaper replaces the tapped one; its width of 64 differs
        // from the 40-pixel width of every PNG that png writes, so the assertion tells them apart.
        idle(3000);
        assertEquals(64, wallpaper().getWidth());
    }

    /** A picked image goes through the crop activity: cut to the screen's aspect, saved and set. */
    @Test
    public void pickedImageIsCroppedAndSet() throws Exception {
        // The source is a 40x80 PNG from png; the two 30s passed to createCropIntent are matched
        // below by a wallpaper width of 30.
        File source = png(Files.createTempFile("picked", ".png").toFile());
        File out = Files.createTempFile("cropped", ".jpg").toFile();
        Intent crop = WallpaperCropUtils.createCropIntent(RuntimeEnvironment.getApplication(), Uri.fromFile(source),
                30, 30, Uri.fromFile(out));
        // setup() runs the crop activity through its start, and the test expects it to crop, save
        // and set with no further input.
        Robolectric.buildActivity(WallpaperCropActivity.class, crop).setup();
        assertEquals(30, wallpaper().getWidth());
        // A non-empty output file shows that the crop was also saved, not only set.
        assertTrue(out.length() > 0);
    }

    /**
     * Depth-first search for the first TimeAndDateView under root; returns null when the clock is
     * absent.
     */
    static TimeAndDateView clock(View root) {
        return first(root, TimeAndDateView.class);
    }

    /** The first view of that class under root, or null. */
    static <T extends View> T first(View root, Class<T> type) {
        // Pre-order: root is tested before its children, and the children in index order, so the
        // first match of that walk wins; a view that is not a ViewGroup ends its branch.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Starts the launcher in edit mode, opens the widget list from the edit layer's Widgets label
     * and returns the launcher.
     */
    static Launcher openWidgets() throws InterruptedException {
        Launcher launcher = EditModeTest.startInEditMode();
        WidgetsRecyclerView list = launcher.findViewById(R.id.edit_widgets_list);
        // Waits up to 200 rounds of a 10 ms sleep plus idle(0), about 2 s, for the list to load;
        // after that it goes on regardless, so a slow load shows up later as a missing entry
        // rather than as a timeout.
        for (int i = 0; i < 200 && !list.isLoaded(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        find(launcher.findViewById(R.id.edit_mode_layer), "Widgets").performClick();
        idle(300);
        return launcher;
    }

    /** The clock placed from the list stays after a restart and refreshes on the minute tick. */
    @Test
    public void clockWidgetIsPlacedKeptAndTicks() throws Exception {
        Launcher launcher = openWidgets();
        // Tapping the list entry places the clock on the page shown at once.
        find(launcher.findViewById(R.id.edit_widgets_list), "Time and date").performClick();
        assertNotNull(clock(launcher.getWorkspace()));

        // A Launcher built from scratch can only show the clock if the placement was stored, which
        // is the restart under test.
        Launcher again = Robolectric.buildActivity(Launcher.class).setup().get();
        TimeAndDateView clock = clock(again.getWorkspace());
        TextView date = clock.findViewById(R.id.widget_date);
        // The date is cleared first, so a non-empty date afterwards can only come from the refresh
        // that ACTION_TIME_TICK triggers.
        date.setText("");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle(0);
        assertFalse(date.getText().toString().isEmpty());
    }

    /** The theme store's shortcut from the list comes back as a shortcut on home, kept, that opens the store. */
    @Test
    public void shortcutMadeByAnAppIsPlacedKeptAndStartsItsIntent() throws Exception {
        Launcher launcher = openWidgets();
        find(launcher.findViewById(R.id.edit_widgets_list), "Themes").performClick();
        // The tap starts an activity for result; that intent is handed to the store's own
        // activity, and the store's result code and intent are fed back to the launcher as its
        // result.
        Intent create = shadowOf(launcher).getNextStartedActivityForResult().intent;
        android.app.Activity store = Robolectric.buildActivity(com.valvavio.theme.ui.ThemeMain.class, create).setup().get();
        shadowOf(launcher).receiveResult(create, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());

        // A second launcher shows the shortcut only if it was stored.
        Launcher again = Robolectric.buildActivity(Launcher.class).setup().get();
        TextView themes = find(again.getWorkspace(), "Themes");
        assertNotNull(((com.valvavio.launcher.model.ShortcutInfo) themes.getTag()).icon); // its own icon, from the database
        // The restored shortcut's click must start the store's main activity, compared by class
        // name.
        themes.performClick();
        assertEquals(com.valvavio.theme.ui.ThemeMain.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** An installed app's widget placed from the list is bound to its provider and stays after a restart. */
    @Test
    public void appWidgetIsPlacedAndKept() throws Exception {
        // Start.install registers a Notes app whose spec string declares a widget provider
        // labelled To-do, the label tapped below.
        Start.install(RuntimeEnvironment.getApplication(), "com.example.notes", ".Notes", "Notes",
                "provider:To-do:110x40:android:layout/preference_widget_checkbox");
        Launcher launcher = openWidgets();
        find(launcher.findViewById(R.id.edit_widgets_list), "To-do").performClick();
        // An AppWidgetHostView on the workspace means the id was bound and a host view was created
        // for it.
        assertNotNull(first(launcher.getWorkspace(), AppWidgetHostView.class));

        AppWidgetHostView widget = first(Robolectric.buildActivity(Launcher.class).setup().get().getWorkspace(),
                AppWidgetHostView.class);
        // The view restored after the restart is bound to the provider class that the Notes
        // package declared.
        assertEquals("com.example.notes.WidgetProvider", widget.getAppWidgetInfo().provider.getClassName());
    }

    /** Without the right to bind widgets the system asks the user, and the widget is placed once allowed. */
    @Test
    public void appWidgetIsPlacedOnceTheUserAllowsBinding() throws Exception {
        Start.install(RuntimeEnvironment.getApplication(), "com.example.notes", ".Notes", "Notes",
                "provider:To-do:110x40:android:layout/preference_widget_checkbox");
        AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // With binding disallowed, the launcher cannot bind directly and has to start
        // ACTION_APPWIDGET_BIND, as asserted below.
        shadowOf(widgets).setAllowedToBindAppWidgets(false);
        Launcher launcher = openWidgets();
        find(launcher.findViewById(R.id.edit_widgets_list), "To-do").performClick();
        Intent ask = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, ask.getAction());
        // Nothing is placed while the bind request is unanswered.
        assertNull(first(launcher.getWorkspace(), AppWidgetHostView.class));

        // the user allows it: the system binds the id and answers
        int id = ask.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        // Binding is allowed again before the bind call, or the shadow would refuse it as before.
        shadowOf(widgets).setAllowedToBindAppWidgets(true);
        widgets.bindAppWidgetIdIfAllowed(id, (android.content.ComponentName) ask.getParcelableExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER));
        // The answer carries the same id that the launcher put into its request; the -1 above is
        // only the default for a missing extra.
        shadowOf(launcher).receiveResult(ask, android.app.Activity.RESULT_OK,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertNotNull(first(launcher.getWorkspace(), AppWidgetHostView.class));
    }

    /** A widget that does not fit on the page shown is not placed, and the user is told. */
    @Test
    public void widgetThatDoesNotFitIsRefused() throws Exception {
        // With twenty more apps beside Maps, the page shown has no room left for the clock, as the
        // assertions below require.
        for (int i = 0; i < 20; i++) {
            LauncherTest.install("com.example.app" + i, "com.example.app" + i + ".Main", "App " + i);
        }
        Launcher launcher = openWidgets();
        find(launcher.findViewById(R.id.edit_widgets_list), "Time and date").performClick();
        assertNull(clock(launcher.getWorkspace()));
        // The refusal is reported by a toast with exactly this text.
        assertEquals("No more room on this Home screen.", ShadowToast.getTextOfLatestToast());
    }
}
