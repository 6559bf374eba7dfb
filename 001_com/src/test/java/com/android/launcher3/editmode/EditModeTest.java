/*
 * Exercises edit mode as a user enters it: a long press on the first workspace page, then clicks
 * on buttons found by their visible text. Setup clears the static restore effect and installs one
 * app. The tests check the button row and the workspace scale, the choice of page-turn effect and
 * when it applies, widgets that load through AsyncTask, and the screen or dialog each other button
 * opens. Time moves only by idling the main looper for set spans, which lets animations finish.
 */
package com.android.launcher3.editmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherConstants;
import com.android.launcher3.LauncherTest;
import com.android.launcher3.R;
import com.android.launcher3.Workspace;
import com.valvavio.launcher.model.LauncherPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Edit mode, entered from the home screen as a user enters it. */
@RunWith(RobolectricTestRunner.class)
public class EditModeTest {

    @Before
    public void apps() {
        // Clears a static value so an effect left from an earlier test in the process does not
        // carry over.
        EditModeLayer.setRestoreEffect(null);
        LauncherTest.install("com.example.maps", "com.example.maps.Main", "Maps");
    }

    /** The shown view with that text under root, or null. */
    public static TextView find(View root, String text) {
        // A match must be shown, but the search still descends into hidden ViewGroups, unlike the
        // text helper in MenusTest.
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms, running posted work and animation frames that
        // fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static Launcher startInEditMode() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // A long press on page 0 enters edit mode; the 300 ms idle lets the enter animation
        // finish.
        launcher.getWorkspace().getPage(0).performLongClick();
        idle(300);
        return launcher;
    }

    /** A long press on a page shows the button row over the shrunk workspace; back leaves. */
    @Test
    public void enterAndLeave() {
        Launcher launcher = startInEditMode();
        View layer = launcher.findViewById(R.id.edit_mode_layer);
        assertTrue(launcher.isInEditMode() && layer.isShown());
        List<String> row = new ArrayList<>();
        ViewGroup buttons = launcher.findViewById(R.id.edit_overview_linearLayout);
        // Keeps only visible buttons, in layout order, so the expected row is exact.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (buttons.getChildAt(i).isShown()) {
                row.add(((TextView) buttons.getChildAt(i)).getText().toString());
            }
        }
        assertEquals(List.of("Wallpapers", "Widgets", "Effects", "Launcher settings", "Settings", "Themes",
                "Drawer background", "Hide apps"), row);
        // Edit mode scales the workspace to 0.8, checked within 0.01.
        assertEquals(0.8f, launcher.getWorkspace().getScaleX(), 0.01f);
        find(layer, "Effects").performClick();
        assertTrue(launcher.findViewById(R.id.edit_transition_effects_list).isShown());
        // The first back closes the open effects list and returns to the button panel; the second
        // leaves edit mode.
        launcher.onBackPressed();
        assertTrue(launcher.findViewById(R.id.edit_overview_panel).isShown());
        launcher.onBackPressed();
        idle(300);
        assertFalse(launcher.isInEditMode() || layer.isShown());
        assertEquals(1f, launcher.getWorkspace().getScaleX(), 0.01f);
    }

    /**
     * The effect chosen is kept and turns the pages after edit mode; entering edit mode twice
     * (the quick panel's entry while in it) keeps the user's effect.
     */
    @Test
    public void chosenEffectIsKeptAndTurnsPages() {
        // Stored before the launcher starts, so Tablet is the user's effect from the outset.
        LauncherPrefs.getInstance().putString(Workspace.TRANSITION_EFFECT_KEY, "Tablet");
        Launcher launcher = startInEditMode();
        // Enters edit mode again while already in it; a single back must still leave and keep
        // Tablet.
        launcher.enterEditMode(true, null);
        idle(300);
        launcher.onBackPressed();
        Workspace workspace = launcher.getWorkspace();
        assertEquals(Workspace.TransitionEffect.Tablet, workspace.getWorkspaceTransitionEffect().getEffect());

        launcher.enterEditMode(true, null);
        View layer = launcher.findViewById(R.id.edit_mode_layer);
        idle(300);
        find(layer, "Effects").performClick();
        find(layer, "Cube").performClick();
        // While in edit mode the pages use Standard even after Cube is picked.
        assertEquals(Workspace.TransitionEffect.Standard, workspace.getWorkspaceTransitionEffect().getEffect());
        // Two backs: one closes the effects list, one leaves edit mode, and only then do Cube and
        // its saved preference apply.
        launcher.onBackPressed();
        launcher.onBackPressed();
        assertEquals(Workspace.TransitionEffect.Cube, workspace.getWorkspaceTransitionEffect().getEffect());
        assertEquals("Cube", LauncherPrefs.getInstance().getString(Workspace.TRANSITION_EFFECT_KEY, null));

        // Adds a second page of the configured grid size so there is a page to turn to.
        workspace.addPage(LauncherConstants.getCellCountX(), LauncherConstants.getCellCountY());
        workspace.setCurrentPage(1);
        // Turning to page 1 starts it at 90 degrees about the Y axis, and after 400 ms it rests at
        // 0.
        assertEquals(90f, workspace.getPage(1).getRotationY(), 0.01f);
        idle(400);
        assertEquals(0f, workspace.getPage(1).getRotationY(), 0.01f);
    }

    /** Widgets asked for while they load show once they are loaded. */
    @Test
    public void widgetsAskedForWhileLoadingShowWhenLoaded() {
        List<Runnable> queued = new ArrayList<>();
        // Collects AsyncTask work instead of running it, so the widget load stays pending until
        // the runnables are run by hand.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        Launcher launcher = startInEditMode();
        find(launcher.findViewById(R.id.edit_mode_layer), "Widgets").performClick();
        // The loading view must show while the load is held back.
        assertTrue(launcher.findViewById(R.id.edit_loading).isShown());
        queued.forEach(Runnable::run);
        idle(300);
        assertTrue(launcher.findViewById(R.id.edit_widgets_list).isShown());
        assertFalse(launcher.findViewById(R.id.edit_loading).isShown());
    }

    /** Each other button opens its screen. */
    @Test
    public void buttonsOpenTheirScreens() {
        Launcher launcher = startInEditMode();
        View layer = launcher.findViewById(R.id.edit_mode_layer);
        find(layer, "Launcher settings").performClick();
        // Each getNextStartedActivity call takes that button's intent, so the checks stay in step
        // with the clicks.
        assertEquals(Intent.ACTION_APPLICATION_PREFERENCES, shadowOf(launcher).getNextStartedActivity().getAction());
        find(layer, "Settings").performClick();
        assertEquals("android.settings.SETTINGS", shadowOf(launcher).getNextStartedActivity().getAction());
        find(layer, "Themes").performClick();
        assertEquals("com.valvavio.theme.ui.LocalTheme",
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        find(layer, "Drawer background").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the third item of the dialog's list, confirms, and idles once so the choice is
        // stored before it is read back as 2.
        shadowOf(dialog.getListView()).performItemClick(2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(2, LauncherConstants.getAppDrawerBackground());

        find(layer, "Hide apps").performClick();
        assertTrue(launcher.findViewById(R.id.apps_hide_view).isShown());
        // The hide-apps screen lists installed apps, Maps among them.
        assertNotEquals(null, find(launcher.findViewById(R.id.apps_hide_view), "Maps"));
    }
}
