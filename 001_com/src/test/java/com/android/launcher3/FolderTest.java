/*
 * Before each test, three apps are installed, App 1 is dropped on App 0 to make a folder, and the
 * folder is opened with a tap, all through DragDropTest's touch helpers. The tests then act inside
 * the open folder and build a second Launcher to read what was saved. Renaming here goes through a
 * dialog; FolderLewaTest covers the in-place edit.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.valvavio.launcher.model.ItemInfo;
import com.valvavio.launcher.model.ShortcutInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A folder made by a drop, opened by a tap: its apps launch, drag out, and its title is renamed. */
@RunWith(RobolectricTestRunner.class)
public class FolderTest {

    /**
     * The activity that folderOfTwo sets up and leaves with the folder open.
     */
    private Launcher launcher;

    @Before
    public void folderOfTwo() {
        for (int i = 0; i < 3; i++) {
            LauncherTest.install("com.example.app" + i, "com.example.app" + i + ".Main", "App " + i);
        }
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        DragDropTest.drag(launcher, "App 1", "App 0");
        DragDropTest.tap(launcher, DragDropTest.icon(launcher, "Folder"));
    }

    @Test
    public void openFolderLaunchesAndLetsAnAppOut() {
        // The open folder lies inside the drag layer, so DragDropTest.icon finds App 1 there.
        DragDropTest.tap(launcher, DragDropTest.icon(launcher, "App 1"));
        assertEquals("com.example.app1", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());

        float[] free = DragDropTest.cellCentre(launcher, 3, 4);
        // Drags App 1 out of the folder to the free cell 3,4 of the home page.
        DragDropTest.drag(launcher, DragDropTest.icon(launcher, "App 1"), free[0], free[1]);
        Launcher again = Robolectric.buildActivity(Launcher.class).setup().get();
        ItemInfo out = (ItemInfo) DragDropTest.icon(again, "App 1").getTag();
        assertEquals(ItemInfo.CONTAINER_DESKTOP + " 3,4", out.container + " " + out.cellX + "," + out.cellY);
        // The folder keeps App 0 alone after App 1 leaves.
        assertEquals(1, ((ShortcutInfo) DragDropTest.icon(again, "Folder").getTag()).contents.size());
    }

    private AlertDialog rename(String title) {
        // A tap on the folder name opens an AlertDialog whose view is an EditText. The text is
        // set, and the dialog is returned so that the caller picks the button.
        DragDropTest.tap(launcher, launcher.findViewById(R.id.folder_name));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(title);
        return dialog;
    }

    @Test
    public void renameThroughTheDialogIsSaved() {
        rename("Games").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the button posts before the folder is closed.
        shadowOf(Looper.getMainLooper()).idle();
        launcher.onBackPressed();
        assertNotNull(DragDropTest.icon(launcher, "Games"));
        Launcher again = Robolectric.buildActivity(Launcher.class).setup().get();
        assertNotNull(DragDropTest.icon(again, "Games"));
    }

    /** An empty title keeps the default name rather than saving a blank one. */
    @Test
    public void emptyTitleKeepsTheDefault() {
        rename("").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        launcher.onBackPressed();
        Launcher again = Robolectric.buildActivity(Launcher.class).setup().get();
        // A blank title falls back to Folder after a restart.
        assertNotNull(DragDropTest.icon(again, "Folder"));
    }

    /** Cancel leaves the title as it was. */
    @Test
    public void cancelKeepsTheTitle() {
        rename("Games").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        launcher.onBackPressed();
        Launcher again = Robolectric.buildActivity(Launcher.class).setup().get();
        // Cancel discards Games, so the saved title is still Folder.
        assertNotNull(DragDropTest.icon(again, "Folder"));
    }
}
