/*
 * Moves icons with synthetic touch streams sent through the launcher activity. Robolectric's main
 * looper is advanced by hand between events, so long-press timers, frame-spaced moves and drop
 * work run in order. drag presses on a view's centre, waits past the long-press timeout, moves in
 * five steps and lifts; tap presses and lifts at once. Each test then builds a second Launcher,
 * which loads the layout anew, to check that the drops were saved. FolderTest and FolderLewaTest
 * reuse icon, drag, tap and cellCentre.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.valvavio.launcher.model.ItemInfo;
import com.valvavio.launcher.model.ShortcutInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Icons dragged by touch, as the start command's -Dinput gives it. */
@RunWith(RobolectricTestRunner.class)
public class DragDropTest {

    @Before
    public void apps() {
        // Six apps, App 0 to App 5: the refused-drop test sends five to the hotseat and uses the
        // sixth as a drop target.
        for (int i = 0; i < 6; i++) {
            LauncherTest.install("com.example.app" + i, "com.example.app" + i + ".Main", "App " + i);
        }
    }

    /**
     * Searches the whole drag layer, which takes in home pages, hotseat and any open folder, for a
     * shown icon with the title. It returns null when there is none, which also tells a test that
     * an app's standalone icon is gone.
     */
    static TextView icon(Launcher launcher, String title) {
        for (TextView v : LauncherTest.icons((android.view.ViewGroup) launcher.getDragLayer())) {
            if (title.contentEquals(v.getText()) && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    static void send(Launcher launcher, long down, int action, float x, float y) {
        // Every event of one gesture shares the down time, while its event time is now; the event
        // is recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        launcher.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Long-presses v and moves it to x, y of the window, in steps, and lifts. */
    static void drag(Launcher launcher, View v, float x, float y) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float fx = at[0] + v.getWidth() / 2f;
        float fy = at[1] + v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        send(launcher, down, MotionEvent.ACTION_DOWN, fx, fy);
        // Idling 100 ms past the long-press timeout lets the long press fire and the drag begin
        // before the first move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        for (int s = 1; s <= 5; s++) {
            // Linear steps from the start to the target: from fx 100 to x 300, the moves fall at
            // 140, 180, 220, 260 and 300, each followed by a 16 ms frame.
            send(launcher, down, MotionEvent.ACTION_MOVE, fx + (x - fx) * s / 5, fy + (y - fy) * s / 5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        send(launcher, down, MotionEvent.ACTION_UP, x, y);
        // Runs everything the drop posted before the caller inspects the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static float[] cellCentre(Launcher launcher, int cellX, int cellY) {
        CellLayout page = launcher.getWorkspace().getPage(launcher.getWorkspace().getCurrentPage());
        int[] at = new int[2];
        page.getLocationInWindow(at);
        // Window coordinates of a cell's centre on the current page: the page origin plus cellX
        // and a half cell widths, so with 100 px cells, cell 3 lies 350 px right of the page's
        // left edge.
        return new float[] {at[0] + (cellX + 0.5f) * page.getCellWidth(), at[1] + (cellY + 0.5f) * page.getCellHeight()};
    }

    @Test
    public void draggedIconsStayWhereDroppedAfterARestart() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Row 4, column 3 of the current page, a cell the six installed apps leave free.
        float[] free = cellCentre(launcher, 3, 4);
        drag(launcher, icon(launcher, "App 1"), free[0], free[1]);
        int[] hotseat = new int[2];
        launcher.findViewById(R.id.hotseat).getLocationInWindow(hotseat);
        drag(launcher, icon(launcher, "App 0"), hotseat[0] + 10, hotseat[1] + 10);

        // A second activity loads the layout anew, so the positions checked come from what the
        // drops saved.
        Launcher again = Robolectric.buildActivity(Launcher.class).setup().get();
        ItemInfo moved = (ItemInfo) icon(again, "App 1").getTag();
        // The moved icon must sit at 3,4 on the first screen id.
        assertEquals("3,4 on " + again.getModel().screenIds.get(0), moved.cellX + "," + moved.cellY + " on " + moved.screen);
        assertEquals(ItemInfo.CONTAINER_HOTSEAT, ((ItemInfo) icon(again, "App 0").getTag()).container);
    }

    static void drag(Launcher launcher, String title, String onto) {
        // Drops the title's icon at the centre of the onto icon, the spot that makes or fills a
        // folder.
        float[] to = centre(icon(launcher, onto));
        drag(launcher, icon(launcher, title), to[0], to[1]);
    }

    static void tap(Launcher launcher, View v) {
        float[] at = centre(v);
        long down = SystemClock.uptimeMillis();
        // Down and up with no time between, so no long press can start; the 300 ms idle afterwards
        // lets the posted click handling run.
        send(launcher, down, MotionEvent.ACTION_DOWN, at[0], at[1]);
        send(launcher, down, MotionEvent.ACTION_UP, at[0], at[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static int dragViews(Launcher launcher) {
        int n = 0;
        for (int i = 0; i < launcher.getDragLayer().getChildCount(); i++) {
            // Counts DragView children of the drag layer; zero means each dragged image was
            // removed after its drop.
            n += launcher.getDragLayer().getChildAt(i) instanceof DragView ? 1 : 0;
        }
        return n;
    }

    static float[] centre(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new float[] {at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
    }

    /** The app dropped on the folder icon flies into its preview: the icon stays and draws it. */
    @Test
    public void appDroppedOnAnAppMakesAFolderThatTakesMore() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        drag(launcher, "App 1", "App 0");
        // The folder icon's parent is kept to check that a later drop reuses that icon rather than
        // replacing it.
        Object folderIcon = icon(launcher, "Folder").getParent();
        drag(launcher, "App 2", "Folder");
        assertSame(folderIcon, icon(launcher, "Folder").getParent());
        assertEquals(3, ((FolderOriginIcon) folderIcon).folder.getItemsInReadingOrder().size());
        assertEquals(0, dragViews(launcher));
        // App 2 has no shown icon of its own any more, because it is inside the folder.
        assertNull(icon(launcher, "App 2"));

        Launcher again = Robolectric.buildActivity(Launcher.class).setup().get();
        List<String> titles = new ArrayList<>();
        for (ItemInfo app : ((ShortcutInfo) icon(again, "Folder").getTag()).contents) {
            titles.add(app.title.toString());
        }
        // Sorted, because only the folder's members are checked, not their order.
        Collections.sort(titles);
        assertEquals("[App 0, App 1, App 2]", titles.toString());
        assertNull(icon(again, "App 1"));
    }

    /** A full hotseat, and a folder dropped on an app, refuse the drop: the icon stays where it was. */
    @Test
    public void refusedDropsLeaveTheIconWhereItWas() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        int[] hotseat = new int[2];
        launcher.findViewById(R.id.hotseat).getLocationInWindow(hotseat);
        // Five drops on the hotseat's top-left corner; the hotseat takes four, so App 4 stays on
        // the desktop.
        for (int i = 0; i < 5; i++) {
            drag(launcher, icon(launcher, "App " + i), hotseat[0] + 10, hotseat[1] + 10);
        }
        ItemInfo fifth = (ItemInfo) icon(launcher, "App 4").getTag();
        assertEquals(ItemInfo.CONTAINER_DESKTOP, fifth.container);
        assertEquals(4, ((android.view.ViewGroup) launcher.findViewById(R.id.hotseat)).getChildCount());

        // App 4 dropped onto App 5 makes a folder, whose container and cell are recorded.
        drag(launcher, "App 4", "App 5");
        ItemInfo folder = (ItemInfo) icon(launcher, "Folder").getTag();
        String cell = folder.container + " " + folder.cellX + "," + folder.cellY;
        // The folder dropped onto App 0, which now sits in the hotseat, is refused. The same
        // ItemInfo read again shows the old container and cell.
        drag(launcher, "Folder", "App 0");
        assertEquals(cell, folder.container + " " + folder.cellX + "," + folder.cellY);
    }
}
