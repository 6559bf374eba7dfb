/*
 * Shows one wallpaper file full screen and applies it on request. The path arrives in the
 * "local_wallpaper_path" extra. onCreate sets up style, window and theme the same way as
 * LocalWallpaper, then showPreview decodes the file in two passes, keeps the middle half of its
 * width and scales that to the preview size. The apply menu item passes the path to
 * WallpaperHelper and finishes. wallpaperPath is assigned inside decodePreviewBitmap, so applying
 * depends on showPreview having run first.
 */
package com.android.launcher3.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.launcher3.R;
import com.obvitix.style.theme.ThemeManager;
import com.obvitix.style.widget.StyleHelper;
import com.valvavio.launcher.model.DeviceProfile;
import com.valvavio.launcher.model.external.WallpaperHelper;

import java.io.InputStream;

public class LocalWallpaperPreview extends Activity {

    private String wallpaperPath;
    private ImageView previewView;

    private StyleHelper styleHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_wallpaper_preview);

        styleHelper = new StyleHelper();
        styleHelper.init(this, false, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        if (DeviceProfile.hasCustomTheme()) {
            ThemeManager.getInstance().applyTheme(DeviceProfile.getCustomTheme());
        }

        showPreview();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The menu is cleared before inflating, so repeated prepares do not stack duplicate items.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.local_wallpaper_preview_option, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        // Only the apply item does anything, and only once a path is known; every item is reported
        // as handled.
        if (item.getItemId() == R.id.menu_apply) {
            if (wallpaperPath != null) {
                WallpaperHelper.applyWallpaper(this, wallpaperPath);
                finish();
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (styleHelper != null) {
            styleHelper.release();
        }
    }

    private void showPreview() {
        previewView = (ImageView) findViewById(R.id.local_wallpaper_preview);
        Bitmap decodePreviewBitmap = decodePreviewBitmap();
        // When decoding fails the bitmap is null, and the view shows nothing.
        previewView.setImageBitmap(decodePreviewBitmap);
    }

    private Bitmap decodePreviewBitmap() {

        Bitmap ret = null;
        // shortScreen is the preview height and longScreen the preview width; they become the
        // height and width limits for sampling.
        int shortScreen = getResources().getDimensionPixelSize(R.dimen.local_wallpaper_preview_height);
        int longScreen = getResources().getDimensionPixelSize(R.dimen.local_wallpaper_preview_width);

        Intent intent = getIntent();
        if (intent != null) {
            wallpaperPath = intent.getStringExtra("local_wallpaper_path");
        }

        InputStream inputStream = null;
        Uri imageUri = Uri.parse("file://" + wallpaperPath);
        try {
            inputStream = getContentResolver().openInputStream(imageUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass only fills outWidth and outHeight; no pixels are allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            options.inSampleSize = calculateInSampleSize(options, longScreen, shortScreen);
            options.inJustDecodeBounds = false;
            // The bounds pass consumed the first stream; decode from a fresh one
            inputStream.close();
            inputStream = getContentResolver().openInputStream(imageUri);
            ret = BitmapFactory.decodeStream(inputStream, null, options);
            // cropAndScale
            int shortWidth = (int) getResources().getDimension(R.dimen.local_wallpaper_preview_width);
            int shortheight = (int) getResources().getDimension(R.dimen.local_wallpaper_preview_height);
            // The sampled bitmap is not recycled here; if cropping throws, ret still holds that
            // uncropped bitmap and it is returned.
            ret = cropAndScale(ret, shortWidth, shortheight, false);
        } catch (OutOfMemoryError ignore) {

        } catch (Exception ignore) {

        } finally {
            // Closes whichever stream is open at this point.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignore) {
                }
            }
        }
        return ret;
    }

    private int calculateInSampleSize(BitmapFactory.Options options, int longWidth, int shortWidth) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // A height limit of exactly 800 px skips sampling and always decodes at full size.
        if (shortWidth == 800) {
            return 1;
        }

        // Example with limits 1280 wide and 720 high: a 4000x3000 image gives heightRatio
        // round(4.17) = 4 and widthRatio round(3.13) = 3, so 3 is used. A ratio can round to 0,
        // which BitmapFactory treats like 1.
        if (height > shortWidth || width > longWidth) {
            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height / (float) shortWidth);
            final int widthRatio = Math.round((float) width / (float) longWidth);
            // Choose the smallest ratio as inSampleSize value, this will
            // guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    private Bitmap cropAndScale(Bitmap wallpaper, int width, int height, boolean recycle) {
        // Keeps the middle half of the width at full height, e.g. a 1440x1280 bitmap gives
        // cropWidth 720 starting at x = 360.
        int cropWidth = wallpaper.getWidth() / 2;
        int cropHeight = wallpaper.getHeight();
        int startX = cropWidth / 2;
        int startY = 0;
        Bitmap cropBitmap = Bitmap.createBitmap(wallpaper, startX, startY, cropWidth, cropHeight);

        // Scale the image to the required dimensions
        Matrix m = new Matrix();
        // Separate x and y factors stretch the crop exactly to width by height, so the aspect
        // ratio is not kept.
        m.postScale((float) width / cropWidth, (float) height / cropHeight);

        Bitmap scaled = Bitmap.createBitmap(cropBitmap, 0, 0, cropWidth, cropHeight, m, true);

        if (recycle) {
            wallpaper.recycle();
        }
        // The intermediate crop is always recycled; the source is recycled only when recycle is
        // true.
        cropBitmap.recycle();
        return scaled;

    }
}
