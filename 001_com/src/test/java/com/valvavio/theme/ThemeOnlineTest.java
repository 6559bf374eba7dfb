/*
 * Robolectric tests of the theme store's online screens against a local ThemeServer that serves a
 * cache folder of theme packages over HTTP. Each test writes packages with ThemeFiles.lwt, starts
 * a server, points ThemeApi.serverUrl at it, then builds the list, main or detail activity. Each
 * test then polls the view tree with ThemeFiles.await and ThemeFiles.find until the expected label
 * appears. Storage permissions are granted before anything is loaded. The download test plays the
 * system's part itself: it copies the file to the requested destination, marks the request
 * successful and sends the change notice and the completion broadcast.
 */
package com.valvavio.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valvavio.stubs.ThemeServer;
import com.valvavio.theme.model.remote.ThemeApi;
import com.valvavio.theme.ui.OnLineTheme;
import com.valvavio.theme.ui.ThemeDetail;
import com.valvavio.theme.ui.ThemeMain;

import java.io.File;
import java.nio.file.Files;

import android.app.DownloadManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import com.valvavio.theme.model.dao.impl.ThemeDaoImpl;
import com.valvavio.theme.model.repository.DataSyncImpl;
import com.valvavio.theme.util.ThemeFolders;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ThemeOnlineTest {

    /** The catalogue comes from the server page by page; a failed request shows retry, and retry loads. */
    @Test
    public void catalogueLoadsAndRetries() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server");
        // Ten packages t1 to t10 are titled Theme 01 to Theme 10; the %02d padding produces the
        // exact labels searched for below.
        for (int i = 1; i <= 10; i++) {
            ThemeFiles.lwt(new File(folder, "t" + i + ".lwt"), "t" + i, String.format("Theme %02d", i));
        }
        // Port 0 picks a free port; the server is stopped at once after its URL is read, so the
        // first request fails and the screen shows Retry.
        ThemeServer server = new ThemeServer(folder, "127.0.0.1", 0);
        String url = server.url();
        server.stop(); // nothing answers yet
        // serverUrl is assigned after resolveServerUrl, so the test's URL is the last value
        // written.
        ThemeApi.resolveServerUrl();
        ThemeApi.serverUrl = url;

        Activity activity = Robolectric.buildActivity(OnLineTheme.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        ThemeFiles.await(() -> ThemeFiles.find(decor, "Retry") != null);

        server = new ThemeServer(folder, "127.0.0.1", Integer.parseInt(url.replaceAll(".*:", "")));
        // The finally block stops this second server even when an await or an assertion fails.
        try {
            ThemeFiles.find(decor, "Retry").performClick();
            ThemeFiles.await(() -> ThemeFiles.find(decor, "Theme 01") != null);
            // Once the retry has loaded the catalogue, the Retry control must be gone.
            assertTrue(ThemeFiles.find(decor, "Retry") == null);

            // ThemeMain shows the first six as featured themes; a tap opens the detail of that theme
            Activity main = Robolectric.buildActivity(ThemeMain.class).setup().get();
            View mainDecor = main.getWindow().getDecorView();
            ThemeFiles.await(() -> ThemeFiles.find(mainDecor, "Theme 06") != null);
            ThemeFiles.find(mainDecor, "Theme 06").performClick();
            Intent detail = Shadows.shadowOf(main).getNextStartedActivity();
            if (detail == null) { // the click lands on the cell, not on its label
                ((View) ThemeFiles.find(mainDecor, "Theme 06").getParent()).performClick();
                detail = Shadows.shadowOf(main).getNextStartedActivity();
            }
            assertNotNull(detail);
            assertEquals(ThemeDetail.class.getName(), detail.getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    /**
     * Shared setup: grants storage permissions, writes count packages into the cache's server
     * folder, starts a server on a free port and points ThemeApi at it; the caller owns the
     * returned server and must stop it.
     */
    static ThemeServer serve(int count) throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server");
        for (int i = 1; i <= count; i++) {
            ThemeFiles.lwt(new File(folder, "t" + i + ".lwt"), "t" + i, String.format("Theme %02d", i));
        }
        ThemeServer server = new ThemeServer(folder, "127.0.0.1", 0);
        ThemeApi.resolveServerUrl();
        ThemeApi.serverUrl = server.url();
        return server;
    }

    /** Scrolling to the end loads the next page; a scan of the local themes meanwhile adds none to the catalogue. */
    @Test
    public void pagesLoadAsTheListScrolls() throws Exception {
        // Twelve packages, so the later titles Theme 10 and Theme 12 are awaited only after the
        // list has been scrolled.
        ThemeServer server = serve(12);
        try {
            Activity activity = Robolectric.buildActivity(OnLineTheme.class).setup().get();
            View decor = activity.getWindow().getDecorView();
            ThemeFiles.await(() -> ThemeFiles.find(decor, "Theme 06") != null);
            // A local theme is written into the app's theme folder while the list is open, and the
            // scan runs; the DAO lookup by path waits until the scan has stored it.
            File local = ThemeFiles.lwt(new File(ThemeFolders.getThemeFolder(activity), "Local.lwt"), "local", "Local");
            DataSyncImpl.getInstance(activity).loadInitData(); // as a new process does, while the list is open
            ThemeFiles.await(() -> ThemeDaoImpl.getInstance(activity).findByPath(local.getAbsolutePath()) != null);

            RecyclerView list = activity.findViewById(R.id.recyclerview);
            // Each 5000-pixel smooth scroll moves toward the end of the list; Theme 10 is awaited
            // after the first scroll and Theme 12 after the second.
            list.smoothScrollBy(0, 5000);
            ThemeFiles.await(() -> ThemeFiles.find(decor, "Theme 10") != null);
            list.smoothScrollBy(0, 5000);
            ThemeFiles.await(() -> ThemeFiles.find(decor, "Theme 12") != null);
            // The scanned local theme must not appear in the online catalogue, even after later
            // pages have loaded.
            assertEquals(null, ThemeFiles.find(decor, "Local"));
        } finally {
            server.stop();
        }
    }

    /** An online theme downloads through the system DownloadManager and becomes a local theme; a file:// URI opens a theme file. */
    @Test
    public void downloadBecomesLocalTheme() throws Exception {
        ThemeServer server = serve(1);
        // Resetting the shadow's static counter makes the first enqueued request get id 1,
        // matching getRequest(1), the content URI ending in 1 and EXTRA_DOWNLOAD_ID 1L below.
        ReflectionHelpers.setStaticField(ShadowDownloadManager.class, "queueCounter", 0L); // system ids count from 1
        try {
            Activity list = Robolectric.buildActivity(OnLineTheme.class).setup().get();
            View decor = list.getWindow().getDecorView();
            ThemeFiles.await(() -> ThemeFiles.find(decor, "Theme 01") != null);
            ((View) ThemeFiles.find(decor, "Theme 01").getParent()).performClick();
            // The detail activity is built from the intent that the list started when the tapped
            // cell was clicked.
            Activity detail = Robolectric.buildActivity(ThemeDetail.class,
                    Shadows.shadowOf(list).getNextStartedActivity()).setup().get();
            // This click enqueues the download that is read back below as request 1.
            detail.findViewById(R.id.theme_progressbar_apply).performClick();

            // the system fetches the file, tells the observers and broadcasts the completion
            DownloadManager dm = (DownloadManager) detail.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
            // The copy goes to the destination path the request names, so the file lands where the
            // app looks for it.
            ShadowDownloadManager.ShadowRequest request = Shadow.extract(Shadows.shadowOf(dm).getRequest(1));
            File file = new File(request.getDestination().getPath());
            Files.copy(new File(RuntimeEnvironment.getApplication().getCacheDir(), "server/t1.lwt").toPath(), file.toPath());
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            // The change notice on the download's URI and the completion broadcast are both sent,
            // so the download's end is announced both ways.
            detail.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/1"), null);
            detail.sendBroadcast(new android.content.Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
            // Success is awaited first in the DAO, keyed by the destination's absolute path, then
            // as the title in the detail view.
            ThemeFiles.await(() -> ThemeDaoImpl.getInstance(detail).findByPath(file.getAbsolutePath()) != null);
            ThemeFiles.await(() -> ThemeFiles.find(detail.getWindow().getDecorView(), "Theme 01") != null);
        } finally {
            server.stop();
        }

        File other = ThemeFiles.lwt(new File(RuntimeEnvironment.getApplication().getCacheDir(), "Sand.lwt"), "sand", "Sand");
        org.robolectric.android.controller.ActivityController<ThemeDetail> shown = Robolectric.buildActivity(
                ThemeDetail.class, new android.content.Intent().setData(Uri.fromFile(other))).setup();
        Activity opened = shown.get();
        assertNotNull(ThemeFiles.find(opened.getWindow().getDecorView(), "Sand EN"));
        // Opening the file also records the theme in the DAO under its absolute path.
        assertNotNull(ThemeDaoImpl.getInstance(opened).findByPath(other.getAbsolutePath()));

        // the open screen (single top) gets the next theme file's intent and shows that theme
        File ocean = ThemeFiles.lwt(new File(RuntimeEnvironment.getApplication().getCacheDir(), "Ocean.lwt"), "ocean", "Ocean");
        // newIntent on the same controller delivers the intent to the live activity, so the Ocean
        // label found next comes from handling that intent in the instance already shown.
        shown.newIntent(new android.content.Intent().setData(Uri.fromFile(ocean)));
        assertNotNull(ThemeFiles.find(opened.getWindow().getDecorView(), "Ocean EN"));
    }
}
