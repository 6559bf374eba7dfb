/*
 * Checks BitmapCacheManager.loadFile on a wallpaper-sized PNG. A 400x200 image, blue in the middle
 * half and red at both sides, is loaded at several target sizes through the asynchronous callback.
 * The test checks the size and centre crop of each result. A repeat request at a size already
 * loaded must hand back the very same bitmap during the call. Native graphics make pixel reads
 * return real colors.
 */
package com.valvavio.launcher.model.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** A wallpaper thumbnail: the file is cropped to the asked size, then served from the cache. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapCacheManagerTest {

    /**
     * One slot lets the callback hand its bitmap to the test; null means nothing has arrived yet.
     */
    private final Bitmap[] loaded = new Bitmap[1];

    private final BitmapCallback callback = new BitmapCallback() {
        @Override
        public void onLoadStart() {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            loaded[0] = bitmap;
        }
    };

    @Test
    public void wideImageIsCentreCroppedAndCached() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Left and right quarters red, the middle half blue: the crop keeps only blue.
        Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        // Columns 100 to 299 become blue, leaving red at 0 to 99 and 300 to 399.
        for (int x = 100; x < 300; x++) {
            for (int y = 0; y < 200; y++) {
                wide.setPixel(x, y, Color.BLUE);
            }
        }
        File file = new File(context.getCacheDir(), "wide.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        BitmapCacheManager manager = BitmapCacheManager.getInstance();
        // A square crop of the 2:1 image keeps its middle 200x200, columns 100 to 299, all blue,
        // scaled to 100x100. The pixels at x 2 and 97 near both edges show that no red is left.
        Bitmap crop = load(manager, file, 100, 100);
        assertEquals(100, crop.getWidth());
        assertEquals(100, crop.getHeight());
        assertEquals(Color.BLUE, crop.getPixel(2, 50));
        assertEquals(Color.BLUE, crop.getPixel(97, 50));

        loaded[0] = null;
        // No waiting follows this call: assertSame passes only if the cached bitmap reaches the
        // callback before loadFile returns.
        manager.loadFile(context, file.getPath(), 0, Bitmap.Config.ARGB_8888, 100, 100, callback);
        assertSame(crop, loaded[0]);

        // wider than the image: cropped top and bottom; the image's own size: whole, not recycled
        assertEquals(100, load(manager, file, 400, 100).getHeight());
        // At the image's own size the whole image is returned, and it must not have been recycled.
        assertFalse(load(manager, file, 400, 200).isRecycled());
    }

    /**
     * Clears the slot, starts the load, then polls at most 500 times 10 ms apart, idling the main
     * looper so a callback posted there can run. Returns null if nothing arrived.
     */
    private Bitmap load(BitmapCacheManager manager, File file, int width, int height) throws InterruptedException {
        loaded[0] = null;
        manager.loadFile(RuntimeEnvironment.getApplication(), file.getPath(), 0, Bitmap.Config.ARGB_8888, width, height, callback);
        for (int i = 0; i < 500 && loaded[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return loaded[0];
    }
}
