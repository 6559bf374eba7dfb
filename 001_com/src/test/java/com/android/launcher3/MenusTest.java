/*
 * Drives the launcher through Robolectric with touch gestures, then checks the texts that each
 * opened menu, panel or search page shows. Setup installs fake apps with the intent actions they
 * answer and points a contacts store at a temporary file, so every launcher a test builds sees the
 * same phone. The helpers build one gesture from a down, three moves and an up, and walk the view
 * tree depth-first, collecting visible text in order. Lists are compared exactly, so the order of
 * views in the layout matters. The last two tests check the word-start search rule and the
 * finish-boot provider without touch input.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.launcher3.allapps.AppSearchAlgorithm;

import com.valvavio.host.HostContacts;
import com.valvavio.host.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The swipe menu, the quick panel and the zero screen, reached by touch as the start command gives it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenusTest {

    /**
     * Runs before each test, so every launcher built later lists these four apps. The trailing
     * strings are the actions each app is installed with, and the swipe menus below differ with
     * them: Maps gets none and shows only Uninstall and App info.
     */
    @Before
    public void phone() throws Exception {
        Start.install(RuntimeEnvironment.getApplication(), "com.android.camera2", "com.android.camera.CameraLauncher",
                "Camera", "system", MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        Start.install(RuntimeEnvironment.getApplication(), "com.android.dialer", "com.android.dialer.Dialtacts",
                "Phone", "system", Intent.ACTION_DIAL);
        Start.install(RuntimeEnvironment.getApplication(), "com.android.messaging", "com.android.messaging.Conversations",
                "Messages", "system", Intent.ACTION_SENDTO + ":smsto");
        Start.install(RuntimeEnvironment.getApplication(), "com.example.maps", "com.example.maps.Maps", "Maps");
        // A fresh temporary file per test, so no contact data carries over between runs.
        File data = File.createTempFile("contacts", ".txt");
        // Three comma-separated rows: a contact with its formatted number, then call and sms rows
        // for the same number without spaces. The Phone and Messages menus both list that contact.
        Files.write(data.toPath(), List.of("contact,Alice Martin,+1 555 0101", "call,+15550101", "sms,+15550101"));
        HostContacts.install(RuntimeEnvironment.getApplication(), data);
    }

    /**
     * Every event carries the same down time, so the three calls form one gesture. The moves land
     * at thirds of the path: from y 100 to y 260 they fall at about 153.3, 206.7 and 260 before
     * the up.
     */
    static void fling(Launcher launcher, float x, float y, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        DragDropTest.send(launcher, down, MotionEvent.ACTION_DOWN, x, y);
        for (int s = 1; s <= 3; s++) {
            // Lets 16 ms of main-looper time pass before each move, roughly one frame apart, so
            // the gesture does not arrive all at once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            DragDropTest.send(launcher, down, MotionEvent.ACTION_MOVE, x + (toX - x) * s / 3, y + (toY - y) * s / 3);
        }
        DragDropTest.send(launcher, down, MotionEvent.ACTION_UP, toX, toY);
        // Gives opening animations 300 ms to run so the views the tests inspect are settled and
        // shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * A 160 px downward drag that starts on the centre of the icon with that title.
     */
    static void swipeDown(Launcher launcher, String title) {
        float[] at = DragDropTest.centre(DragDropTest.icon(launcher, title));
        fling(launcher, at[0], at[1], at[0], at[1] + 160);
    }

    /**
     * Pre-order walk that adds the text of each visible TextView and descends only into visible
     * ViewGroups, so a hidden parent hides its whole subtree. It returns the same list it was
     * given.
     */
    static List<String> shown(View v, List<String> out) {
        if (v.isShown() && v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v.isShown() && v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                shown(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * Returns the first visible TextView in pre-order whose text has the same characters as the
     * argument. It returns null when nothing matches or when the root is not shown. contentEquals
     * compares characters, so spans on the view's text don't matter.
     */
    static View text(View v, String text) {
        if (v.isShown() && v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v.isShown() && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = text(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static List<String> menu(Launcher launcher) {
        // An empty list means the overlay holds no visible text, which the tests read as the menu
        // being closed.
        return shown(launcher.findViewById(R.id.launcher_overlay), new ArrayList<String>());
    }

    @Test
    public void swipeOnAnIconShowsItsActionsAndATapStartsOne() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Camera's only entry is Take photo; tapping it must start the still-image action in the
        // camera package and close the menu.
        swipeDown(launcher, "Camera");
        assertEquals(List.of("Take photo"), menu(launcher));
        DragDropTest.tap(launcher, text(launcher.getWindow().getDecorView(), "Take photo"));
        // Pops the last intent the shadow recorded as started, or null if there is none.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA + " com.android.camera2",
                started.getAction() + " " + started.getPackage());
        assertEquals(List.of(), menu(launcher));

        swipeDown(launcher, "Phone");
        // The dialer's menu puts the contact first and New contact after it; back must empty the
        // overlay.
        assertEquals(List.of("Alice Martin", "New contact"), menu(launcher));
        launcher.onBackPressed();
        assertEquals(List.of(), menu(launcher));

        swipeDown(launcher, "Messages");
        assertEquals(List.of("Alice Martin", "Send message"), menu(launcher));
        launcher.onBackPressed();

        swipeDown(launcher, "Maps");
        assertEquals(List.of("Uninstall", "App info"), menu(launcher));
    }

    @Test
    public void flingUpShowsTheRecentAppsAndBackClosesThePanel() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Tapping Maps first starts it, and the panel later must list it as a recent app while
        // Phone, never started, stays out.
        DragDropTest.tap(launcher, DragDropTest.icon(launcher, "Maps"));
        View workspace = launcher.getWorkspace();
        // Vertical fling at mid-width, from 20 px above the workspace bottom to 40 px from its
        // top.
        fling(launcher, workspace.getWidth() / 2f, workspace.getHeight() - 20, workspace.getWidth() / 2f, 40);
        List<String> panel = menu(launcher);
        // containsAll allows other entries; the list itself is the failure message.
        assertTrue(panel.toString(), panel.containsAll(List.of("Home edit", "Preferences", "Settings", "Recent apps", "Maps")));
        assertFalse(panel.contains("Phone"));
        launcher.onBackPressed();
        assertEquals(List.of(), menu(launcher));
    }

    @Test
    public void zeroScreenFindsContactsAndAppsByTypedName() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        DragDropTest.tap(launcher, DragDropTest.icon(launcher, "Maps"));
        View workspace = launcher.getWorkspace();
        // Horizontal fling at mid-height from 10 px inside the left edge to 10 px inside the right
        // edge, which must open the custom screen.
        fling(launcher, 10, workspace.getHeight() / 2f, workspace.getWidth() - 10, workspace.getHeight() / 2f);
        assertTrue(launcher.isCustomScreenShowing());
        View page = launcher.findViewById(R.id.custom_search_page);
        ((EditText) launcher.findViewById(R.id.search_edit)).setText("ma");
        // Sleeps in real time and then runs the main looper, allowing for results that arrive from
        // another thread. It stops once the contact shows or after 50 rounds, about one second.
        for (int i = 0; i < 50 && text(page, "Alice Martin") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A section header precedes its hits, contacts before apps; "ma" matches the start of the
        // contact's last name and of Maps.
        assertEquals(List.of("Contacts", "Alice Martin", "Apps", "Maps"), shown(page, new ArrayList<String>()));
        ((EditText) launcher.findViewById(R.id.search_edit)).setText("mazz");
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), shown(page, new ArrayList<String>()));
        launcher.onBackPressed();
        assertFalse(launcher.isCustomScreenShowing());
    }

    @Test
    public void appTitlesMatchAtTheStartOfAWord() {
        // Matching ignores case and needs the query at the start of a word, so "cam" inside
        // "Webcam" fails and a lone space matches nothing.
        assertTrue(AppSearchAlgorithm.matches("Google Maps", "MA"));
        assertTrue(AppSearchAlgorithm.matches("Maps", "map"));
        assertFalse(AppSearchAlgorithm.matches("Webcam", "cam"));
        assertFalse(AppSearchAlgorithm.matches("Maps", " "));
    }

    @Test
    public void finishBootFlagIsStoredAndReadBack() {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        android.net.Uri uri = android.net.Uri.parse("content://com.valvavio.launcher.finishboot");
        // Registers the provider under its authority so the resolver calls below reach it.
        Robolectric.setupContentProvider(FinishBootProvider.class, "com.valvavio.launcher.finishboot");
        // Update with no values is used as a read: it returns the stored flag, 0 before any insert
        // and 1 after.
        assertEquals(0, resolver.update(uri, null, null, null));
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("finish_boot", 1);
        resolver.insert(uri, values);
        assertEquals(1, resolver.update(uri, null, null, null));
        // the system's setup, outside the launcher, writes it
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider("com.valvavio.launcher.finishboot", 0).exported);
    }
}
