/*
 * Checks that LauncherProvider.load places installed apps after an empty workspace screen that is
 * already stored. It gives the new screen the next id and the next rank, and it turns every
 * installed app into an item.
 */
package com.valvavio.launcher.model;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.launcher3.LauncherTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherProviderTest {

    /** An empty screen counts: a screen added after it ranks after it. */
    @Test
    public void newScreenRanksAfterAnEmptyScreen() {
        // Enough apps are installed that one more screen than the stored one is needed.
        for (int i = 0; i < 21; i++) {
            LauncherTest.install("com.example.app" + i, "com.example.app" + i + ".Main", "App " + i);
        }
        LauncherProvider provider = new LauncherProvider(RuntimeEnvironment.getApplication());
        // Screen id 5 with rank 0 and no items on it.
        provider.getWritableDatabase().execSQL("INSERT INTO workspaceScreensSingle VALUES (5, 0)");
        provider.load();

        SQLiteDatabase db = provider.getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT _id, screenRank FROM workspaceScreensSingle ORDER BY _id", null)) {
            StringBuilder ranks = new StringBuilder();
            while (c.moveToNext()) {
                ranks.append(c.getLong(0)).append(':').append(c.getInt(1)).append(' ');
            }
            // Screen 5 keeps rank 0; the screen added after it gets id 6 and rank 1.
            assertEquals("5:0 6:1 ", ranks.toString());
        }
        assertEquals(21, provider.items.size());
    }
}
