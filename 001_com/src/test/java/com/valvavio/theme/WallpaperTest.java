/*
 * Robolectric tests of the wallpaper screens. Each test writes a PNG into the store's wallpaper
 * folder through storedWallpaper and turns it into a WallpaperItem with
 * ThemeParserImpl.parseWallpaper. The first opens WallpaperDetail with the item, clicks apply and
 * checks the system wallpaper through the WallpaperManager shadow. The second gives LocalWallpaper
 * the item, lays out its grid by hand and taps a cell. The third starts ThemeMain and
 * LocalWallpaper with ACTION_CREATE_SHORTCUT and checks the result each one sets.
 */
package com.valvavio.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;

import com.valvavio.theme.model.WallpaperItem;
import com.valvavio.theme.model.image.ThemeParserImpl;
import com.valvavio.theme.ui.LocalWallpaper;
import com.valvavio.theme.ui.ThemeMain;
import com.valvavio.theme.ui.WallpaperDetail;
import com.valvavio.theme.util.ThemeFolders;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    /** A wallpaper picture is applied from its detail screen to the home screen. */
    @Test
    public void applyWallpaper() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File png = storedWallpaper(context);
        WallpaperItem item = ThemeParserImpl.getInstance(context).parseWallpaper(png);

        // The item travels in the "wallpaper_item" extra, and setup() takes the activity through
        // creation until it is visible, so the apply button exists before the click.
        Activity detail = Robolectric.buildActivity(WallpaperDetail.class,
                new Intent(context, WallpaperDetail.class).putExtra("wallpaper_item", item)).setup().get();
        detail.findViewById(R.id.theme_progressbar_apply).performClick();
        // The activity finishing is taken as the end of the apply, polled by ThemeFiles.await for
        // about 10 seconds before it fails.
        ThemeFiles.await(detail::isFinishing);
        // The shadow WallpaperManager keeps the bitmap set for FLAG_SYSTEM, so a non-null value
        // means the home screen wallpaper was written.
        assertNotNull(Shadows.shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    /** A stored wallpaper fills its cell of the list, and a tap in the cell opens its detail screen. */
    @Test
    public void listOpensTheDetail() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File png = storedWallpaper(context);
        LocalWallpaper list = Robolectric.buildActivity(LocalWallpaper.class).setup().get();
        // The item is handed straight to the screen instead of waiting for the screen's own folder
        // scan.
        list.showWallpapers(java.util.Collections.singletonList(ThemeParserImpl.getInstance(context).parseWallpaper(png)));
        android.support.v7.widget.RecyclerView grid = list.findViewById(R.id.wallpaper_recyclerview);
        // An explicit measure and layout at 320 by 470 pixels makes the RecyclerView create and
        // place its cells, so findChildViewUnder has something to hit.
        grid.measure(android.view.View.MeasureSpec.makeMeasureSpec(320, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(470, android.view.View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 470);
        // The point (76, 150) has to fall inside the first cell at this size; if the grid width or
        // the cell size changes, it can miss and findChildViewUnder returns null.
        grid.findChildViewUnder(76, 150).performClick(); // the README's tap
        // The shadow records the activities that list starts; getNextStartedActivity returns the
        // oldest one not yet checked, or null if there is none.
        assertEquals(WallpaperDetail.class.getName(), Shadows.shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    /** Both store screens answer a launcher's shortcut request with a shortcut to themselves. */
    @Test
    public void createShortcuts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File png = storedWallpaper(context);
        for (Class<? extends Activity> screen : java.util.Arrays.asList(ThemeMain.class, LocalWallpaper.class)) {
            Intent ask = new Intent(Intent.ACTION_CREATE_SHORTCUT).setClass(RuntimeEnvironment.getApplication(), screen);
            Activity activity = Robolectric.buildActivity(screen, ask).setup().get();
            if (activity instanceof LocalWallpaper) { // the first scan hands the stored wallpapers to its presenter
                ((LocalWallpaper) activity).showWallpapers(java.util.Collections.singletonList(
                        ThemeParserImpl.getInstance(context).parseWallpaper(png)));
            }
            // Read from the shadow, which records the setResult values whether or not the activity
            // has finished.
            assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
            Intent result = Shadows.shadowOf(activity).getResultIntent();
            // The shortcut's launch intent has to point back at the same screen class that
            // answered.
            Intent target = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            assertEquals(screen.getName(), target.getComponent().getClassName());
            // Only the presence of an icon is checked, not its content.
            assertNotNull(result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
        }
    }

    /** A picture in the store's wallpaper folder. */
    private static File storedWallpaper(Context context) throws Exception {
        // Every test uses the same file name, sea.png, so each call overwrites the previous
        // picture.
        File png = new File(ThemeFolders.getWallpaperPath(context, false), "sea.png");
        // The folder may not exist yet, and Files.write does not create parent folders.
        png.getParentFile().mkdirs();
        Files.write(png.toPath(), ThemeFiles.png());
        return png;
    }
}
