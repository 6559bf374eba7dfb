/*
 * With the category layout on (CategoryFolderTest's application), opens the Media folder by a tap.
 * It checks that the folder shows full screen, that a tap inside it launches an app, and that its
 * title is edited in place and kept across a restart.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A category folder opens full screen: its apps launch, and its title is renamed in place. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CategoryFolderTest.CategoryApplication.class)
public class FolderLewaTest {

    @Test
    public void categoryFolderOpensFullScreenLaunchesAndRenamesInPlace() {
        LauncherTest.install("com.android.camera2", "com.android.camera.CameraLauncher", "Camera");
        LauncherTest.install("com.android.gallery3d", "com.android.gallery3d.app.GalleryActivity", "Gallery");
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        DragDropTest.tap(launcher, DragDropTest.icon(launcher, "Media"));
        // The name field's grandparent being a FolderLewa shows which folder view opened.
        assertTrue(launcher.findViewById(R.id.folder_name).getParent().getParent() instanceof FolderLewa);

        DragDropTest.tap(launcher, DragDropTest.icon(launcher, "Gallery"));
        assertEquals("com.android.gallery3d", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());

        EditText name = launcher.findViewById(R.id.folder_name);
        DragDropTest.tap(launcher, name);
        name.setText("Photos");
        // A back key sent before the input method, as a back press with the keyboard up would be,
        // ends editing of the name; the next back closes the folder.
        launcher.getWindow().getDecorView().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        launcher.onBackPressed();
        assertNotNull(DragDropTest.icon(launcher, "Photos"));
        Launcher again = Robolectric.buildActivity(Launcher.class).setup().get();
        // A new activity still shows Photos, so the new name was stored.
        assertNotNull(DragDropTest.icon(again, "Photos"));
    }
}
