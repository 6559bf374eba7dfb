/*
 * Drives the feedback screen under Robolectric against a local HTTP server that records each
 * request body as a file in a temporary directory. The App subclass writes a theme config.json
 * naming that server before LauncherApplication starts, so every FeedBackActivity built in a test
 * posts there. Each test then reads back what arrived through sent() and checks the toast, the
 * dialog and the finishing state the activity leaves. The server, its port and the directory are
 * static and shared by every test in the process, and one test stops the server and restarts it on
 * the same port.
 */
package com.android.launcher3.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.android.launcher3.LauncherApplication;
import com.android.launcher3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = FeedBackTest.App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedBackTest {

    /**
     * Created once per process by App.onCreate and replaced when
     * refusesEmptyMessageAndReportsUnsent restarts it; it is static so it outlives each test's
     * application.
     */
    static StandInServer server;
    /**
     * The port the server first bound, kept so a restarted server can take the same address that
     * config.json already names.
     */
    static int port;
    /**
     * Directory of recorded requests. sent() joins every file in it, so a later test also sees the
     * requests of earlier tests.
     */
    static File received;

    /**
     * The application, pointed at a stand-in server on a free local port by its config.json (read
     * once a process: the server stays on that port).
     */
    public static class App extends LauncherApplication {
        @Override
        public void onCreate() {
            try {
                // Robolectric makes a new App for each test, so this null check keeps one server
                // for the whole run; port 0 lets the system choose a free port.
                if (server == null) {
                    received = Files.createTempDirectory("feedback").toFile();
                    server = new StandInServer(0, null, null, received);
                    port = java.net.URI.create(server.base()).getPort();
                }
                // The config is rewritten for every application because each test starts with
                // fresh app storage, while the address it holds stays the same.
                File theme = new File(getFilesDir(), "currentTheme/" + getPackageName());
                theme.mkdirs();
                Files.write(new File(theme, "config.json").toPath(),
                        ("{\"config_upgrade_ip\":\"" + server.base() + "\"}").getBytes());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Runs after the config is written, because the launcher's own start reads that file.
            super.onCreate();
        }
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        com.android.launcher3.upgrade.UpgradeTest.await(done);
    }

    static String sent() throws Exception {
        StringBuilder all = new StringBuilder();
        // Joins every recorded body as UTF-8 in listFiles order, which is unspecified, so the
        // tests only look for substrings.
        for (File f : received.listFiles()) all.append(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        return all.toString();
    }

    /** A message with a picked picture and an email reaches the server; the screen thanks the user and closes. */
    @Test
    public void sendsMessageWithImage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The picked image is read from app storage, so the storage permissions are granted first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File png = new File(app.getCacheDir(), "shot.png");
        // A small solid red PNG, 40 by 30 pixels, serves as the picked picture.
        Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        activity.findViewById(R.id.img_import).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The image button starts a content request for a result; the test answers that request
        // itself with the PNG's file URI, so no picker is involved.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ((EditText) activity.findViewById(R.id.edit_msg)).setText("Icons are too small");
        ((EditText) activity.findViewById(R.id.edit_contact)).setText("me@example.com");
        activity.findViewById(R.id.btn_send).performClick();
        // Sending finishes asynchronously, so the test waits until the activity is finishing
        // instead of idling the looper once.
        await(activity::isFinishing);
        assertEquals(activity.getString(R.string.feed_back_thanks), ShadowToast.getTextOfLatestToast());
        String sent = sent();
        assertTrue(sent, sent.contains("\"content\":\"Icons are too small\""));
        // The JSON writer escapes forward slashes, hence the backslash-slash pairs in the expected
        // image prefix.
        assertTrue(sent, sent.contains("\"type\":\"image_reply\"") && sent.contains("\"image\":\"\\/9j\\/")); // a JPEG
        assertTrue(sent, sent.contains("\"email\":\"me@example.com\""));
    }

    /**
     * An empty message without a picture is refused and nothing is sent; a message the server
     * can't take gives the network error and the screen stays.
     */
    @Test
    public void refusesEmptyMessageAndReportsUnsent() throws Exception {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // With both fields empty the click is refused before any progress dialog exists, which the
        // null latest dialog confirms.
        activity.findViewById(R.id.btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.feed_back_msg_null), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());

        // Counts the recorded requests so the test can show that the failed send adds none.
        int kept = received.listFiles().length;
        server.stop();
        try {
            ((EditText) activity.findViewById(R.id.edit_msg)).setText("Hello");
            activity.findViewById(R.id.btn_send).performClick();
            // The progress dialog closing marks the end of the failed attempt.
            await(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Restarts the server on the saved port inside finally, so the address in config.json
            // stays valid for later tests even if the wait fails.
            server = new StandInServer(port, null, null, received);
        }
        assertEquals(activity.getString(R.string.feed_back_net_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(kept, received.listFiles().length);
    }

    /** Asked for a shortcut, the screen answers with one to itself, named and with its icon. */
    @Test
    public void createsShortcut() {
        // With ACTION_CREATE_SHORTCUT the activity sets its shortcut result during setup, without
        // any click.
        Intent ask = new Intent(Intent.ACTION_CREATE_SHORTCUT).setClass(RuntimeEnvironment.getApplication(), FeedBackActivity.class);
        Activity activity = Robolectric.buildActivity(FeedBackActivity.class, ask).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(FeedBackActivity.class.getName(),
                ((Intent) result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
        assertEquals("Feedback", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertNotNull(result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
    }
}
