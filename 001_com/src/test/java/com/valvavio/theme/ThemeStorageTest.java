/*
 * Robolectric tests of how theme packages become stored items. The first test registers a
 * DataSyncImpl listener, moves a generated package into the themes folder and waits for a CREATE
 * event, then reads the row back through ThemeDaoImpl by the file's path. The other two call
 * ThemeParserImpl directly on files in the cache folder: one on compact multi-language XML, the
 * other on a non-zip file and a zip that holds only description.xml. All services come from
 * getInstance(context) on the test application.
 */
package com.valvavio.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valvavio.theme.model.ArtistItem;
import com.valvavio.theme.model.ThemeItem;
import com.valvavio.theme.model.dao.impl.ThemeDaoImpl;
import com.valvavio.theme.model.image.ThemeParserImpl;
import com.valvavio.theme.model.repository.DataSync;
import com.valvavio.theme.model.repository.DataSyncImpl;
import com.valvavio.theme.util.ThemeFolders;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeStorageTest {

    /** A theme dropped into the themes folder is parsed, stored and announced; the row reads back whole. */
    @Test
    public void syncPicksUpDroppedTheme() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The themes folder has to exist before the move below, because Files.move does not create
        // missing parent folders.
        ThemeFolders.createThemeFolders(context);
        // add throws IllegalStateException once four items are queued, so more than four CREATE
        // events before the poll would throw inside the listener.
        final BlockingQueue<ArtistItem> created = new ArrayBlockingQueue<>(4);
        // Registered before the file appears, so the CREATE for the dropped package cannot come
        // before there is a listener to hear it.
        DataSyncImpl.getInstance(context).registerListener(new DataSync.DataListener() {
            @Override
            public void onItemChanged(ChangeType changeType, ArtistItem item) {
                if (changeType == ChangeType.CREATE) created.add(item);
            }

            @Override
            public void onItemsChanged(ChangeType changeType, List<ArtistItem> items) {
            }
        });
        File made = ThemeFiles.lwt(new File(context.getCacheDir(), "Ocean.lwt"), "ocean", "Ocean");
        File dropped = new File(ThemeFolders.getThemeFolder(context), "Ocean.lwt");
        // The package appears in the themes folder whole, in one step. ATOMIC_MOVE throws
        // AtomicMoveNotSupportedException instead of copying if the cache and themes folders are
        // on different file stores.
        Files.move(made.toPath(), dropped.toPath(), StandardCopyOption.ATOMIC_MOVE);

        // Waits up to 20 seconds and returns null on timeout, which the next assertion reports.
        ArtistItem item = created.poll(20, TimeUnit.SECONDS);
        assertNotNull("no CREATE for the dropped theme", item);
        // Looked up by the dropped file's absolute path rather than through the event's item, so
        // this checks what was stored.
        ThemeItem row = ThemeDaoImpl.getInstance(context).findByPath(dropped.getAbsolutePath());
        assertEquals("ocean", row.getThemeId());
        // The version code is compared as the string "2", taken from VersionCode in the XML that
        // ThemeFiles.lwt writes.
        assertEquals("2", row.getVersionCode());
        // ThemeFiles.lwt writes only one preview entry, preview_1.png, so the expected count is 1.
        assertEquals(1, row.getPreviewCount());
        // the language entry survives the database round trip
        assertEquals("Ocean EN", row.getLocalizedTitle());
        // The en entry's Desc is "English", while the theme-level Desc is "d", so this value can
        // only come from the language entry.
        assertEquals("English", row.getLocalizedDescription());
    }

    /** Language entries with no whitespace between them are each read, and the theme keeps its own title. */
    @Test
    public void compactLanguagesAreEachRead() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The XML has no declaration and no whitespace between elements, and zh comes first, so
        // "Sea EN" can only be found if the parser reads past the first Language entry.
        File file = ThemeFiles.lwt(new File(context.getCacheDir(), "Sea.lwt"), "<Theme><ID>sea</ID><Title>Sea</Title><Languages>"
                + "<Language><LanguageCode>zh</LanguageCode><Title>Hai</Title></Language>"
                + "<Language><LanguageCode>en</LanguageCode><Title>Sea EN</Title></Language></Languages></Theme>");
        // Parsed straight from the cache folder, without going through the themes folder or the
        // sync.
        ThemeItem item = ThemeParserImpl.getInstance(context).parseTheme(file);
        // The top-level Title, "Sea", and not the title of either language entry.
        assertEquals("Sea", item.getTitle());
        assertEquals("Sea EN", item.getLocalizedTitle());
    }

    /** Packages that are not zips, or lack the preview, are refused and never stored. */
    @Test
    public void brokenThemeIsRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File junk = new File(context.getCacheDir(), "junk.lwt");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write("not a zip".getBytes());
        }
        // The test requires parseTheme to return null for bytes that are not a zip; a thrown
        // exception would fail the test.
        assertNull(ThemeParserImpl.getInstance(context).parseTheme(junk));

        File partial = new File(context.getCacheDir(), "partial.lwt");
        // A valid zip with only description.xml, and no thumbnail, preview, wallpaper or config
        // entries.
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new FileOutputStream(partial))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("description.xml"));
            zip.write("<Theme><ID>p</ID></Theme>".getBytes());
            zip.closeEntry();
        }
        assertNull(ThemeParserImpl.getInstance(context).parseTheme(partial));
        // If the default row exists, storing either refused package would raise the count to at
        // least 2 and fail the check.
        assertTrue(ThemeDaoImpl.getInstance(context).findAll().size() <= 1); // at most the default row
    }
}
