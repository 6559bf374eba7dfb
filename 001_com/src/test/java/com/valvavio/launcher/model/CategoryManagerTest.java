/*
 * Checks that CategoryManager maps activity class names to category labels, first from the lists
 * loaded at application start and again after rebuildCategoryFile writes the "category" file in
 * the files folder. Each name in CLASSES covers one case, and EXPECTED holds their labels in the
 * same order.
 */
package com.valvavio.launcher.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CategoryManagerTest {

    private static final String[] CLASSES = {
            "com.android.camera.CameraLauncher", // PHOTOGRAPHY, mapped
            "com.android.calculator2.Calculator", // TOOLS, mapped
            "com.google.android.gm.ConversationListActivityGmail", // COMMUNICATION, but a special folder
            "com.example.notes.Notes", // not listed
    };
    private static final String EXPECTED = "[Media, Tools, Google, Other]";

    /**
     * Builds "[a, b, ...]": a separator is added only once the builder holds more than the opening
     * bracket.
     */
    private static String lookUp() {
        StringBuilder out = new StringBuilder("[");
        for (String c : CLASSES) {
            out.append(out.length() > 1 ? ", " : "").append(CategoryManager.getCategory(c));
        }
        return out.append(']').toString();
    }

    /** The application's start loads the lists; the rebuilt archive gives the same answers. */
    @Test
    public void lookupFromMemoryAndFromTheRebuiltArchive() throws InterruptedException {
        // An empty class name yields null.
        assertNull(CategoryManager.getCategory(""));
        assertEquals(EXPECTED, lookUp());

        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File archive = new File(dir, "category");
        File temp = new File(dir, "temp_category");
        CategoryManager.getInstance().rebuildCategoryFile();
        // Polls at most 100 times, 50 ms apart, about five seconds, until "category" exists and
        // "temp_category" does not.
        for (int i = 0; i < 100 && !(archive.exists() && !temp.exists()); i++) {
            Thread.sleep(50);
        }
        assertTrue(archive.exists());
        assertEquals(EXPECTED, lookUp());
    }
}
