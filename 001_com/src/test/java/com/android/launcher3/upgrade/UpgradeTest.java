/*
 * Drives the launcher's registration, config sync and upgrade check end to end against a local
 * HTTP server under Robolectric. App creates the server and its folder, then writes a theme
 * config.json naming the server's address, all before the launcher's own start runs. The test then
 * registers and pushes the operation config twice, failing and then succeeding. It sends minute
 * ticks to start upgrade checks and inspects the started download service and its DownloadManager
 * request. The static server and dir are filled by App.onCreate and later read by the test body,
 * so the application must start before the test runs.
 */
package com.android.launcher3.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.android.launcher3.LauncherApplication;
import com.valvavio.launcher.model.InfoContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = UpgradeTest.App.class)
public class UpgradeTest {

    /**
     * Written once by App.onCreate; the test later writes op.json into dir and stops this server
     * at the end.
     */
    static StandInServer server;
    static File dir;

    /** The application, pointed at a stand-in server on a free local port by its config.json. */
    public static class App extends LauncherApplication {
        @Override
        public void onCreate() {
            try {
                // The folder holds op.json, which does not exist at first, and the apks folder the
                // server serves from.
                dir = Files.createTempDirectory("server").toFile();
                new File(dir, "apks").mkdirs();
                // One byte is enough content. The name carries version 7, which the test later
                // expects in the download URL and in UpgradeUtils.mVname.
                Files.write(new File(dir, "apks/launcher-7.apk").toPath(), new byte[] {1});
                server = new StandInServer(0, new File(dir, "op.json"), new File(dir, "apks"), null);
                // The config goes under filesDir/currentTheme/<package>/config.json so that
                // config_upgrade_ip names this server when the launcher reads its theme config.
                File theme = new File(getFilesDir(), "currentTheme/" + getPackageName());
                theme.mkdirs();
                Files.write(new File(theme, "config.json").toPath(),
                        ("{\"config_upgrade_ip\":\"" + server.base() + "\"}").getBytes());
            } catch (Exception e) {
                // onCreate cannot throw checked exceptions, so a setup failure is rethrown
                // unchecked and stops the run.
                throw new RuntimeException(e);
            }
            // Called last, so the server and config.json already exist when the launcher starts.
            super.onCreate();
        }
    }

    /**
     * Polls at most 500 times with a 20 ms sleep, about ten seconds. Each round first runs pending
     * main looper tasks so that callbacks posted there can fire. The final assert turns a timeout
     * into a failure.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The cursor is closed by try-with-resources; the count covers every row in the info table.
     */
    static int rows(Context c) {
        try (Cursor cursor = c.getContentResolver().query(InfoContract.InfoTable.CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * The device registers (a row with the server's uid), the operation config reaches its
     * receiver once the server can read it (a server error reports failure and sends nothing), and
     * a minute tick after the registration expired downloads the version the server offers; the
     * next tick within three days asks no more; a launcher already at that version is offered nothing
     * and downloads nothing.
     */
    @Test
    public void registersSyncsAndUpgrades() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Slot 0 starts as registration success and is reused: adUpdateFail sets it back to false.
        // Slot 1 marks a successful config update.
        final boolean[] result = new boolean[2];
        InfoHelper.getInstance().Register(new RegisterCallback() {
            public void registerSucess() { result[0] = true; }
            public void registerFail() {}
        });
        await(() -> result[0]);
        assertEquals(1, rows(app));
        String uid = InfoHelper.getInstance().getUid();
        // The uid is the assertion message, so a failure shows the value received.
        assertTrue(uid, uid.length() > 10);

        AdUpdateCallback ad = new AdUpdateCallback() {
            public void adUpdateSucess() { result[1] = true; }
            public void adUpdateFail() { result[0] = false; }
        };
        // op.json does not exist yet, so the server answers with an error and adUpdateFail clears
        // result[0], which the next wait watches for.
        InfoHelper.getInstance().updateAdInfo(ad);
        await(() -> !result[0]);
        assertTrue(shadowOf(app).getBroadcastIntentsForUser(android.os.Process.myUserHandle()).stream()
                .noneMatch(i -> "com.valvavio.launcher.UPGRADE_AD_CONFIG".equals(i.getAction())));
        // With op.json in place the second update can succeed and set result[1].
        Files.write(new File(dir, "op.json").toPath(), "{\"ver\":2,\"pt\":{\"menu_recommend\":1}}".getBytes());
        InfoHelper.getInstance().updateAdInfo(ad);
        await(() -> result[1]);
        Intent sync = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.valvavio.launcher.UPGRADE_AD_CONFIG".equals(i.getAction())).findFirst().get();
        assertTrue(sync.getStringExtra("body"), sync.getStringExtra("body").contains("\"menu_recommend\":1"));

        // The registration's expiry lies in the past.
        android.content.ContentValues old = new android.content.ContentValues();
        old.put("uid", uid);
        // An expiry of 1000 ms after the epoch lies long past. The modified time is later than the
        // registration row's.
        old.put("outOfDateTime", 1000L);
        old.put("modified", System.currentTimeMillis() + 1000);
        app.getContentResolver().insert(InfoContract.InfoTable.CONTENT_URI, old);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent download = shadowOf(app).getNextStartedService();
        // The expected URL comes from the server base with "/v1/" replaced, so a base ending in
        // /v1/ becomes the same host and port followed by /apk/launcher-7.apk.
        assertEquals(server.base().replace("/v1/", "/apk/launcher-7.apk"), download.getStringExtra("url"));
        assertEquals("launcher-7", UpgradeUtils.mVname);

        // Starting the service with the download intent makes it enqueue a DownloadManager request
        // whose id it keeps in mId.
        UpgradeDaemonService service = org.robolectric.Robolectric.buildService(UpgradeDaemonService.class, download)
                .create().startCommand(0, 1).get();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(download.getStringExtra("url"),
                ((org.robolectric.shadows.ShadowDownloadManager.ShadowRequest) org.robolectric.shadow.api.Shadow
                        .extract(shadowOf(dm).getRequest(service.mId))).getUri().toString());

        // Nothing is expected to start, so there is nothing to await: idling twice around a short
        // sleep gives the tick's work time to run before the null check.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        // The installed version now equals the offered 7. Clearing the "update" preferences and
        // inserting a newer expired row lets a new check run.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 7;
        app.getSharedPreferences("update", Context.MODE_PRIVATE).edit().clear().commit();
        old.put("modified", System.currentTimeMillis() + 2000);
        app.getContentResolver().insert(InfoContract.InfoTable.CONTENT_URI, old);
        // A completed check is expected to add one row, so waiting for that count shows the check
        // ran before nothing started is asserted.
        int checked = rows(app) + 1;
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        await(() -> rows(app) == checked);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        server.stop();
    }
}
