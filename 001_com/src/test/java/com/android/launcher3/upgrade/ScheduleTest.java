package com.android.launcher3.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.launcher3.LauncherApplication;
import com.android.launcher3.plugin.PluginManager;
import com.valvavio.launcher.model.InfoContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import stub.server.StandInServer;

/** The minute-tick schedule of AdOperativeReceiver: registration, the operation-point sync's slots and retry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScheduleTest.App.class)
public class ScheduleTest {

    /**
     * The server is static and created once. Robolectric builds a new App for each test, and
     * onCreate runs each time.
     */
    static StandInServer server;
    static File op;

    /** The application pointed at one stand-in server; InfoHelper starts again from each test's application. */
    public static class App extends LauncherApplication {
        @Override
        public void onCreate() {
            try {
                if (server == null) {
                    op = new File(Files.createTempDirectory("server").toFile(), "op.json");
                    server = new StandInServer(0, op, op.getParentFile(), null);
                }
                // Clears InfoHelper's static fields so the singleton is built again from this
                // test's application, not from an earlier test's context and request queue.
                for (String f : new String[] {"INSTANCE", "mContext", "mRequestQueue"}) {
                    java.lang.reflect.Field field = InfoHelper.class.getDeclaredField(f);
                    field.setAccessible(true);
                    field.set(null, null);
                }
                File theme = new File(getFilesDir(), "currentTheme/" + getPackageName());
                theme.mkdirs();
                Files.write(new File(theme, "config.json").toPath(),
                        ("{\"config_upgrade_ip\":\"" + server.base() + "\"}").getBytes());
                // Rewritten for every test, because serverErrorRetriesAfterThirtyMinutes deletes
                // op.json.
                Files.write(op.toPath(), "{\"ver\":2,\"pt\":{\"menu_recommend\":1}}".getBytes());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            super.onCreate();
        }
    }

    Application app;
    SharedPreferences ad;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ad = app.getSharedPreferences("ad", 0);
        // Marks the plug-ins as loaded without starting a Launcher.
        PluginManager.getInstance().isInited = true; // the launcher's start loads the plug-ins
    }

    /** Sends a minute tick; true when the operation-point sync (or the registration) was sent. */
    boolean tick() throws InterruptedException {
        // "last" holds the time of the last sent request, so a changed value means this tick sent
        // one. The 5 ms sleep keeps a new timestamp from equalling the old one.
        long last = ad.getLong("last", -1);
        Thread.sleep(5);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        return ad.getLong("last", -1) != last;
    }

    /**
     * Counts every config broadcast since this test's application started.
     */
    long configsPushed() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.valvavio.launcher.UPGRADE_AD_CONFIG".equals(i.getAction())).count();
    }

    /**
     * Inserts a registration row, so the first tick goes straight to the operation-point sync.
     */
    void registered() {
        ContentValues row = new ContentValues();
        row.put("uid", "u1");
        row.put("modified", System.currentTimeMillis());
        app.getContentResolver().insert(InfoContract.InfoTable.CONTENT_URI, row);
    }

    /**
     * The first tick registers the device (a row with the server's uid), the next syncs the
     * operation points: the config reaches AdPushReceiver, and the next sync is due in the next
     * slot (8:00, 16:00 or midnight) plus up to 8 hours.
     */
    @Test
    public void ticksRegisterThenSyncIntoAdPushReceiver() throws Exception {
        assertTrue(tick());
        UpgradeTest.await(() -> InfoHelper.getInstance().getUid() != null);
        UpgradeTest.await(() -> ad.getInt("status", -1) == 1);
        assertTrue(tick());
        UpgradeTest.await(() -> configsPushed() == 1);
        UpgradeTest.await(() -> new File(app.getFilesDir(), "ad_config.json").exists());
        assertTrue(new String(Files.readAllBytes(new File(app.getFilesDir(), "ad_config.json").toPath()))
                .contains("\"menu_recommend\":1"));

        // Works out the next slot. Before 8:00 it is 8:00 today, before 16:00 it is 16:00 today,
        // otherwise midnight tomorrow. At 17:30, for example, it is 00:00 next day, and the
        // trigger must fall in [00:00, 08:00).
        Calendar slot = Calendar.getInstance();
        int hour = slot.get(Calendar.HOUR_OF_DAY);
        slot.set(Calendar.HOUR_OF_DAY, hour < 8 ? 8 : hour < 16 ? 16 : 0);
        slot.set(Calendar.MINUTE, 0);
        slot.set(Calendar.SECOND, 0);
        slot.set(Calendar.MILLISECOND, 0);
        if (hour >= 16) slot.add(Calendar.DAY_OF_MONTH, 1);
        UpgradeTest.await(() -> ad.getLong("trigger", -1) > 0);
        long trigger = ad.getLong("trigger", -1);
        // 480 minutes is the 8-hour spread allowed after the slot.
        assertTrue(trigger >= slot.getTimeInMillis() && trigger < slot.getTimeInMillis() + 480 * 60_000L);
    }

    /** After a sync, ticks in the same hour, or before the trigger, send nothing; the trigger's tick sends. */
    @Test
    public void syncWaitsForItsSlotTrigger() throws Exception {
        registered();
        long now = System.currentTimeMillis();
        // "ad" is the last sync's time. A sync in the current hour blocks the tick even though the
        // trigger has passed.
        ad.edit().putInt("status", 1).putLong("ad", now).putLong("trigger", now - 60_000).commit();
        assertFalse(tick()); // same hour as the last sync
        ad.edit().putLong("ad", now - 3_600_000).putLong("trigger", now + 3_600_000).commit();
        assertFalse(tick()); // another hour, the trigger not reached
        ad.edit().putLong("trigger", now - 60_000).commit();
        assertTrue(tick());
    }

    /** A server error sends no config and keeps the request pending: ticks wait 30 minutes, then send again. */
    @Test
    public void serverErrorRetriesAfterThirtyMinutes() throws Exception {
        registered();
        // Without op.json the server answers with an error.
        op.delete();
        assertTrue(tick());
        // Gives the failed request about 1 s to be answered.
        for (int i = 0; i < 50; i++, Thread.sleep(20)) shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, configsPushed());
        assertEquals(0, ad.getInt("status", -1));

        // 28 minutes since the last request is still inside the 30-minute wait.
        ad.edit().putLong("last", System.currentTimeMillis() - 28 * 60_000).commit();
        assertFalse(tick());
        ad.edit().putLong("last", System.currentTimeMillis() - 30 * 60_000).commit();
        Files.write(op.toPath(), "{\"ver\":2,\"pt\":{\"menu_recommend\":1}}".getBytes());
        assertTrue(tick());
        UpgradeTest.await(() -> configsPushed() == 1);
    }

    /**
     * Without a network no registration is sent and the tick waits 30 minutes; the network's return
     * (CONNECTIVITY_ACTION) lets the next tick register at once.
     */
    @Test
    public void noNetworkWaitsUntilTheNetworkReturns() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // Removes the active network. The original is kept to restore it below.
        shadowOf(cm).setActiveNetworkInfo(null);
        // This tick's result is not checked. What counts is that it leaves status at 0.
        tick();
        assertEquals(0, ad.getInt("status", -1));
        assertFalse(tick());
        for (int i = 0; i < 25; i++, Thread.sleep(20)) shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, UpgradeTest.rows(app));

        shadowOf(cm).setActiveNetworkInfo(network);
        // The connectivity broadcast ends the 30-minute wait, so the next tick registers even
        // though "last" is recent.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(tick());
        UpgradeTest.await(() -> InfoHelper.getInstance().getUid() != null);
        assertNotEquals(0, UpgradeTest.rows(app));
    }
}
