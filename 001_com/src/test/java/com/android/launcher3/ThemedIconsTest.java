/*
 * Checks which image each workspace icon shows when a theme is installed. A custom application
 * class writes a theme directory of single-colour PNGs, two masks and a transform config, plus an
 * alias file in a default icon pack, and only then runs the launcher application's own start-up.
 * Each test installs apps, builds the launcher and draws the top drawable of each icon into a
 * bitmap. It then samples pixels, where the colour shows which file was used and transparency
 * shows where a mask cut.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.valvavio.launcher.model.IconRenderer;
import com.valvavio.launcher.model.external.ImageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes Robolectric create ThemedApp as the application, so the theme files exist before any
 * launcher activity is built.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ThemedIconsTest.ThemedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemedIconsTest {

    /** The launcher's application, started with a theme in currentTheme and a default pack. */
    public static class ThemedApp extends LauncherApplication {
        /**
         * Writes everything and assigns the static pack directory before super.onCreate, so the
         * launcher application sees them from its first start-up step.
         */
        @Override
        public void onCreate() {
            // The theme lives under currentTheme/<this package>/icons inside the app's files
            // directory.
            File icons = new File(getFilesDir(), "currentTheme/" + getPackageName() + "/icons");
            icons.mkdirs();
            // Icon files are named either by package, as here, or by package plus activity class,
            // as for the green ones below.
            png(new File(icons, "com.example.themed.png"), Color.RED, 48);
            png(new File(icons, "com.example.both.Main.png"), Color.GREEN, 48);
            png(new File(icons, "browser.png"), Color.BLUE, 48);
            png(new File(icons, "com.example.duo.Second.png"), Color.GREEN, 48);
            // The masks keep the left half of an icon; the config has the theme's own icons masked too.
            png(new File(icons, "icon_mask.png"), Color.BLACK, 24);
            png(new File(icons, "icon_mask_theme.png"), Color.BLACK, 24);
            write(new File(icons, "icon_transform.config"),
                    "<IconTransform><Config name=\"ComposeThemeIcon\" value=\"true\"/></IconTransform>");
            // A separate default icon pack whose alias file maps three names onto the blue
            // browser.png.
            File pack = new File(getFilesDir(), "default-pack");
            pack.mkdirs();
            write(new File(pack, "icon_alias.properties"), "com.example.browser.png=browser.png\n"
                    + "com.example.both.Main.png=browser.png\ncom.vendor.Browser=browser.png\n");
            // A static field, so the setting holds for the whole test process.
            ImageHelper.defaultIconPackDir = pack.getPath();
            super.onCreate();
        }
    }

    /** A 48 x 48 PNG, of the color on its left width pixels and clear beyond. */
    public static void png(File file, int color, int width) {
        // Always 48 by 48; a new ARGB_8888 bitmap starts fully transparent, so columns from width
        // on stay clear. A width of 24 paints columns 0 to 23.
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < 48; y++) {
                bitmap.setPixel(x, y, color);
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect and the exact colours
            // survive the round trip.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the text as UTF-8, replacing any file already there.
     */
    static void write(File file, String text) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static Bitmap shown(TextView icon) {
        // Index 1 of the compound drawables is the top one, where the icon image sits above the
        // label.
        Drawable d = icon.getCompoundDrawables()[1];
        // Draws the drawable at its intrinsic size so pixel positions line up with the icon's own.
        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        d.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void themedAppShowsTheThemeIconAndAnotherTheMaskedSystemIcon() {
        LauncherTest.install("com.example.themed", "com.example.themed.Main", "Themed");
        LauncherTest.install("com.example.plain", "com.example.plain.Main", "Plain");
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        Bitmap themed = null;
        Bitmap plain = null;
        for (TextView icon : LauncherTest.icons(launcher.getWorkspace())) {
            if (icon.getText().toString().equals("Themed")) {
                themed = shown(icon);
            } else if (icon.getText().toString().equals("Plain")) {
                plain = shown(icon);
            }
        }
        // Uses one width for both axes and both bitmaps, taking the icons as square and equal in
        // size: for 48 px the samples sit at (12, 24) on the left half and (36, 24) on the right.
        int w = themed.getWidth();
        // Red on the left and clear on the right shows both the package's theme icon and the mask
        // that keeps the left half.
        assertEquals(Color.RED, themed.getPixel(w / 4, w / 2));
        assertEquals(0, Color.alpha(themed.getPixel(w * 3 / 4, w / 2)));
        // The system icon has paint on its right half; the theme's mask cut it away.
        Bitmap system = IconRenderer.toBitmap(launcher.getPackageManager().getDefaultActivityIcon(), launcher);
        assertTrue(Color.alpha(system.getPixel(w * 3 / 4, w / 2)) > 0);
        assertTrue(Color.alpha(plain.getPixel(w / 4, w / 2)) > 0);
        assertEquals(0, Color.alpha(plain.getPixel(w * 3 / 4, w / 2)));
    }

    /** A theme's icon named for one activity shows on that launcher alone, not on its package's other one. */
    @Test
    public void themeIconOfAnActivityShowsOnItsOwnLauncher() {
        LauncherTest.install("com.example.duo", "com.example.duo.First", "First");
        ComponentName second = new ComponentName("com.example.duo", "com.example.duo.Second");
        ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Adds a second activity to the same package with its own label and a MAIN/LAUNCHER
        // filter, so the workspace shows two icons for one package.
        pm.addActivityIfNotPresent(second).nonLocalizedLabel = "Second";
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(second, filter);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        int firstPixel = 0;
        int secondPixel = 0;
        for (TextView icon : LauncherTest.icons(launcher.getWorkspace())) {
            Bitmap shown = shown(icon);
            int pixel = shown.getPixel(shown.getWidth() / 4, shown.getHeight() / 2);
            if (icon.getText().toString().equals("First")) {
                firstPixel = pixel;
            } else if (icon.getText().toString().equals("Second")) {
                secondPixel = pixel;
            }
        }
        // Second picks up the green file named for its activity; First must show some opaque icon
        // other than that green.
        assertEquals(Color.GREEN, secondPixel);
        assertTrue(firstPixel != Color.GREEN && Color.alpha(firstPixel) > 0);
    }
}
