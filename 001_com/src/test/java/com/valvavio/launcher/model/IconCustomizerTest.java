/*
 * Checks the order in which IconCustomizer finds a themed icon for a component, using the theme
 * and icon pack of ThemedIconsTest. It also checks how IconCache holds icons and reads them back
 * from the provider at IconRenderer.CONTENT_URI. Native graphics make pixel reads return the real
 * drawn colors. Blue comes from an alias icon, red from an app's own icon file in the theme, and
 * green from a file written during the test.
 */
package com.valvavio.launcher.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;

import com.android.launcher3.IconCache;
import com.android.launcher3.LauncherTest;
import com.android.launcher3.ThemedIconsTest;
import com.valvavio.launcher.model.render.IconRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** With the theme and default pack of ThemedIconsTest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ThemedIconsTest.ThemedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconCustomizerTest {

    /**
     * Pixel (24, 24) is read from each returned bitmap, the centre of a 48-pixel icon.
     */
    @Test
    public void aliasesStandBeforeTheAppsOwnNames() {
        // By package icon name, by a bare class name outside the package, and before the app's own
        // icon file.
        assertEquals(Color.BLUE, IconCustomizer.getIconForComponent(
                new ComponentName("com.example.browser", "com.example.browser.Main")).getPixel(24, 24));
        // The class lives outside the component's package, yet its bare class name still finds the
        // alias.
        assertEquals(Color.BLUE, IconCustomizer.getIconForComponent(
                new ComponentName("com.example.app", "com.vendor.Browser")).getPixel(24, 24));
        // This package has both an alias and an icon file of its own, and the alias (blue) wins.
        assertEquals(Color.BLUE, IconCustomizer.getIconForComponent(
                new ComponentName("com.example.both", "com.example.both.Main")).getPixel(24, 24));
        assertEquals(Color.RED, IconCustomizer.getIconForComponent(
                new ComponentName("com.example.themed", "com.example.themed.Main")).getPixel(24, 24));
        // A component with no entry in either place gets null.
        assertNull(IconCustomizer.getIconForComponent(new ComponentName("com.example.none", "com.example.none.Main")));
    }

    @Test
    public void deleteOnTheIconCacheProviderDropsStoredAndHeldIcons() {
        Context app = RuntimeEnvironment.getApplication();
        LauncherTest.install("com.example.themed", "com.example.themed.Main", "Themed");
        ComponentName c = new ComponentName("com.example.themed", "com.example.themed.Main");
        IconCache cache = new IconCache(app);
        // The pixel at (12, 24) lies left of the icon's centre.
        assertEquals(Color.RED, cache.getIcon(c, IconRequest.current()).getPixel(12, 24));
        File icons = new File(app.getFilesDir(), "currentTheme/" + app.getPackageName() + "/icons");
        // Overwriting the theme's icon file with green leaves the cache returning the red icon it
        // already holds.
        ThemedIconsTest.png(new File(icons, "com.example.themed.png"), Color.GREEN, 48);
        assertEquals(Color.RED, cache.getIcon(c, IconRequest.current()).getPixel(12, 24));
        // A new launcher's cache reads the icon stored in the provider.
        assertEquals(Color.RED, new IconCache(app).getIcon(c, IconRequest.current()).getPixel(12, 24));

        // Deleting all rows of the icon provider makes the same cache give green, so the delete
        // also drops the icons the cache holds in memory.
        app.getContentResolver().delete(IconRenderer.CONTENT_URI, null, null);
        assertEquals(Color.GREEN, cache.getIcon(c, IconRequest.current()).getPixel(12, 24));
    }
}
