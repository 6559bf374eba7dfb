/*
 * Reads the image named by the launch intent, cuts its centred part with the aspect of the
 * requested output size, scales it to that size and JPEG-encodes it once. The same bytes go to the
 * caller's output uri, when given, and to the wallpaper. A failed write there is only logged, and
 * the wallpaper is still set. An unreadable image ends the activity cancelled.
 */
package com.android.launcher3;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import com.valvavio.launcher.model.external.Logger;
import com.valvavio.theme.util.WallpaperHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the image of the intent's data to the aspect of outputX by outputY (its middle part),
 * scales it to that size, writes it as a JPEG to the "output" uri and sets it as the wallpaper
 * (WallpaperCropUtils.createCropIntent builds the intent).
 */
public class WallpaperCropActivity extends Activity {
    private static final Logger.LogTag TAG = new Logger.LogTag("WallpaperCropActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap source = null;
        Uri data = getIntent().getData();
        if (data != null) {
            try (InputStream in = getContentResolver().openInputStream(data)) {
                // decodeStream returns null for data it can't decode, which the check below also
                // treats as a cancel.
                source = BitmapFactory.decodeStream(in);
            } catch (IOException | SecurityException e) {
                Logger.error(TAG, "Can't read " + data + ": " + e);
            }
        }
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Without extras the output is the source size, so the crop is the whole image.
        int w = getIntent().getIntExtra("outputX", source.getWidth());
        int h = getIntent().getIntExtra("outputY", source.getHeight());
        // The largest part of the image with the output's aspect, in its middle.
        Rect crop = new Rect(0, 0, source.getWidth(), source.getHeight());
        // Compares aspects by cross-multiplying in long, so large sizes don't overflow. Example: a
        // 4000x3000 source for 1080x1920 gives 4000*1920 > 3000*1080, so the width is cut to
        // 3000*1080/1920 = 1687 and left = (4000-1687)/2 = 1156.
        if ((long) source.getWidth() * h > (long) source.getHeight() * w) {
            int cw = (int) ((long) source.getHeight() * w / h);
            crop.left = (source.getWidth() - cw) / 2;
            crop.right = crop.left + cw;
        } else {
            int ch = (int) ((long) source.getWidth() * h / w);
            crop.top = (source.getHeight() - ch) / 2;
            crop.bottom = crop.top + ch;
        }
        Bitmap cropped = Bitmap.createScaledBitmap(Bitmap.createBitmap(source, crop.left, crop.top,
                crop.width(), crop.height()), w, h, true);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        cropped.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri output = getIntent().getParcelableExtra("output");
        if (output != null) {
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                out.write(jpeg.toByteArray());
            } catch (IOException | SecurityException e) {
                Logger.error(TAG, "Can't write " + output + ": " + e);
            }
        }
        // The wallpaper comes from the encoded JPEG bytes, not the scaled bitmap, so it matches
        // what was written to output.
        WallpaperHelper.setWallpaperFromStream(this, new ByteArrayInputStream(jpeg.toByteArray()));
        setResult(RESULT_OK);
        finish();
    }
}
