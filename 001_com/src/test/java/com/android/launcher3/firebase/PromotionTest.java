/*
 * Checks the Firebase-driven promotion: Remote Config values decide when the launcher opens
 * MyFirebaseActivity on a promotion page, and a data push makes MyFirebaseMessagingService post a
 * notification that leads to the page. promotion() writes the values to a temporary JSON file
 * named by the "firebase" system property. returnHome() starts the launcher and reports the
 * activity started when the user comes back. Each window test combines these two helpers, and the
 * "firebase" shared preferences carry the next show time from one launcher start to the next.
 */
package com.android.launcher3.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.android.launcher3.Launcher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import stub.firebase.FirebaseStandIn;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {

    /** Remote Config's values for a promotion from start to end (ms from now), one an hour. */
    static void promotion(long start, long end) throws Exception {
        // The start and end times are stored as absolute epoch milliseconds, so the offsets are
        // added to now. For example, promotion(-3600000, 3600000) gives a window from one hour ago
        // to one hour ahead.
        long now = System.currentTimeMillis();
        File file = File.createTempFile("firebase", ".json");
        Files.write(file.toPath(), new JSONObject().put("remote_config", new JSONObject()
                .put("is_promotion_on", true).put("promotion_start_time", now + start)
                .put("promotion_end_time", now + end).put("repeats_interval", 3600000)
                .put("promotion_url", "http://promo.example/page")).toString().getBytes());
        System.setProperty("firebase", file.getPath());
    }

    /** Starts the launcher, lets the fetched values take effect, and returns to it as the user does. */
    static Intent returnHome() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<Launcher> launcher = Robolectric.buildActivity(Launcher.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every activity that setup started, so the intent returned below can only come
        // from the pause and resume.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        launcher.pause().resume();
        // Null when coming back to the launcher started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Inside its window the promotion opens its page once, then waits the repeat interval. */
    @Test
    public void promotionInsideWindowOpensPage() throws Exception {
        promotion(-3600000, 3600000);
        Intent page = returnHome();
        assertEquals(MyFirebaseActivity.class.getName(), page.getComponent().getClassName());
        WebView web = Robolectric.buildActivity(MyFirebaseActivity.class, page).setup().get().findViewById(
                com.android.launcher3.R.id.web);
        // The launcher adds a w query parameter to the configured URL, so only the prefix is
        // compared.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://promo.example/page?w="));

        // A second launcher start inside the same hour must start nothing, because the one-hour
        // repeat has not yet passed.
        Robolectric.buildActivity(Launcher.class).setup();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Before its window opens, nothing is shown and the next show time waits far ahead. */
    @Test
    public void promotionOutsideWindowShowsNothing() throws Exception {
        promotion(3600000, 7200000);
        assertNull(returnHome());
        // 365L * 24 * 3600000 is one year (31,536,000,000 ms), so the stored show time must lie
        // more than a year ahead.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("firebase", Context.MODE_PRIVATE)
                .getLong("next_show_time", 0) > System.currentTimeMillis() + 365L * 24 * 3600000);
    }

    /** A promotion push, delivered as FCM starts the service, posts a notification that opens its page. */
    @Test
    public void pushMessagePostsNotification() throws Exception {
        Intent push = FirebaseStandIn.message(new JSONObject()
                .put("data", new JSONObject().put("action", "push.promotion").put("data", "http://promo.example/push"))
                .put("notification", new JSONObject().put("title", "Sale").put("body", "Half price")));
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class, push)
                .create().startCommand(0, 1).get();

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts its notification during startCommand, so the first notification
        // recorded is the one for this push.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price", notification.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent returns the intent wrapped by the notification's PendingIntent, which
        // carries the pushed page as promotion_url.
        Intent page = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MyFirebaseActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://promo.example/push", page.getStringExtra("promotion_url"));
    }
}
