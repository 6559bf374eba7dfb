/*
 * Checks the category layout at first start. A test application writes a theme config.json that
 * turns config_category_layout on before the real application start runs. The test then reads the
 * folders both from the home screen's icons and straight from the launcher database, and restarts
 * once after a later install. FolderLewaTest reuses the same application class.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.widget.TextView;

import com.valvavio.launcher.model.ItemInfo;
import com.valvavio.launcher.model.LauncherProvider;
import com.valvavio.launcher.model.ShortcutInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** With the category layout on, the first start puts the apps into category folders. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CategoryFolderTest.CategoryApplication.class)
public class CategoryFolderTest {

    /**
     * Writes files/currentTheme/<package>/config.json before super.onCreate, so the config is in
     * place when the launcher application starts; a write failure is rethrown unchecked and fails
     * the start.
     */
    public static class CategoryApplication extends LauncherApplication {
        @Override
        public void onCreate() {
            File dir = new File(getFilesDir(), "currentTheme/" + getPackageName());
            dir.mkdirs();
            try (FileWriter out = new FileWriter(new File(dir, "config.json"))) {
                out.write("{\"config_category_layout\": true}");
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            super.onCreate();
        }
    }

    /** Folder title -> titles of its apps, as the home screen shows them. */
    private static Map<String, List<String>> folders(Launcher launcher) {
        // A TreeMap sorts by folder title, so the map's toString is stable to compare against.
        Map<String, List<String>> out = new TreeMap<>();
        for (TextView icon : LauncherTest.icons(launcher.getWorkspace())) {
            List<String> apps = new ArrayList<>();
            // Each home icon's tag is read as a ShortcutInfo, whose contents are the folder's
            // apps.
            for (ItemInfo app : ((ShortcutInfo) icon.getTag()).contents) {
                apps.add(app.title.toString());
            }
            out.put(icon.getText().toString(), apps);
        }
        return out;
    }

    @Test
    public void firstStartMakesCategoryFolders() {
        LauncherTest.install("com.android.camera2", "com.android.camera.CameraLauncher", "Camera");
        LauncherTest.install("com.android.gallery3d", "com.android.gallery3d.app.GalleryActivity", "Gallery");
        LauncherTest.install("com.android.calculator2", "com.android.calculator2.Calculator", "Calculator");
        LauncherTest.install("com.google.android.gm", "com.google.android.gm.ConversationListActivityGmail", "Gmail");
        LauncherTest.install("com.example.notes", "com.example.notes.Notes", "Notes");
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Of the five apps, camera and gallery share Media, Gmail goes to Google, Calculator to
        // Tools, and Notes, which fits no category, to Other.
        assertEquals("{Google=[Gmail], Media=[Camera, Gallery], Other=[Notes], Tools=[Calculator]}",
                folders(launcher).toString());

        StringBuilder rows = new StringBuilder();
        // Self-joins the favorites table: f rows are folders (itemType 2), and a rows are apps
        // (itemType 0) whose container is the folder's _id and whose screen is -1. Rows are sorted
        // by app title. Both the provider and the cursor are closed by the try block.
        try (LauncherProvider db = new LauncherProvider(RuntimeEnvironment.getApplication());
                Cursor c = db.getReadableDatabase().rawQuery(
                "SELECT f.title, a.title FROM favoritesSingle f JOIN favoritesSingle a ON a.container = f._id"
                        + " WHERE f.itemType = 2 AND a.itemType = 0 AND a.screen = -1 ORDER BY a.title", null)) {
            while (c.moveToNext()) {
                rows.append(c.getString(1)).append(" in ").append(c.getString(0)).append('\n');
            }
        }
        // Folder titles are stored as resource names of the form package:string/name, not as the
        // text shown.
        assertEquals("Calculator in com.valvavio.launcher:string/category_tools\n"
                + "Camera in com.valvavio.launcher:string/category_media\n"
                + "Gallery in com.valvavio.launcher:string/category_media\n"
                + "Gmail in com.valvavio.launcher:string/category_google\n"
                + "Notes in com.valvavio.launcher:string/category_other\n", rows.toString());

        // An app installed later joins the folder that is there.
        LauncherTest.install("com.android.music", "com.android.music.MusicBrowserActivity", "Music");
        // A new activity picks up Music, installed after the first start; it lands in the existing
        // Media folder, and no fifth folder is made.
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        assertEquals("[Camera, Gallery, Music]", folders(launcher).get("Media").toString());
        assertEquals(4, folders(launcher).size());
    }
}
