package com.valvavio.launcher.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.ByteArrayOutputStream;

/**
 * Renders icons to square bitmaps of the launcher's icon size, and keeps them in the icon cache
 * provider (IconCache), one row per component and user.
 */
public class IconRenderer {

    /**
     * There is no table path: every row lives under the cache authority itself.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + IconCache.AUTHORITY);

    private final Context context;

    public IconRenderer(Context context) {
        // The application context is kept, so the renderer does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    /** The icon size in pixels: the platform's app icon size. */
    public static int getSize() {
        // Resources.getSystem() gives the platform's own resources, so the size follows the
        // system's density rather than this app's configuration.
        return Resources.getSystem().getDimensionPixelSize(android.R.dimen.app_icon_size);
    }

    public static Bitmap toBitmap(Drawable icon, Context context) {
        int size = getSize();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // The drawable is stretched to fill the square whatever its own shape, and it keeps these
        // bounds after the call.
        icon.setBounds(0, 0, size, size);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A picture of the applied theme's icons, by file name, or null. */
    public Bitmap loadBitmap(String name) {
        return IconLoader.getInstance().loadBitmap(name);
    }

    /** Drops every cached icon, so the next ones are drawn anew. */
    public void invalidate() {
        context.getContentResolver().delete(CONTENT_URI, null, null);
    }

    /** A cache row for the icon: the PNG, a fifth-size copy on bgColor (JPEG) and the label. */
    public ContentValues renderToValues(Bitmap icon, String label, int bgColor) {
        ContentValues values = new ContentValues();
        values.put(IconCache.COLUMN_ICON, compress(icon, Bitmap.CompressFormat.PNG));
        // Each side is a fifth of the icon's, at least 1 pixel. A 192-pixel icon gives a 38x38
        // copy and a 4-pixel one gives 1x1.
        Bitmap lowRes = Bitmap.createBitmap(Math.max(1, icon.getWidth() / 5), Math.max(1, icon.getHeight() / 5),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(lowRes);
        // JPEG has no alpha, so the background is painted first. Transparent parts of the icon
        // then show bgColor.
        canvas.drawColor(bgColor);
        // With a null source rectangle the whole icon is scaled down into the small bitmap.
        canvas.drawBitmap(icon, null, new Rect(0, 0, lowRes.getWidth(), lowRes.getHeight()), null);
        values.put(IconCache.COLUMN_ICON_LOW_RES, compress(lowRes, Bitmap.CompressFormat.JPEG));
        values.put(IconCache.COLUMN_LABEL, label);
        return values;
    }

    /** Adds the component, user and package version to the row and stores it in the cache. */
    public void putPackageValues(ContentValues values, String componentString, PackageInfo info, long userSerial) {
        values.put(IconCache.COLUMN_COMPONENT, componentString);
        values.put(IconCache.COLUMN_USER, userSerial);
        values.put(IconCache.COLUMN_LAST_UPDATED, info.lastUpdateTime);
        values.put(IconCache.COLUMN_VERSION, info.versionCode);
        context.getContentResolver().insert(CONTENT_URI, values);
    }

    /** The cached icon of the component for this version of its package, or null. */
    public Bitmap getCachedIcon(String componentString, PackageInfo info, long userSerial) {
        // A row matches only for the same last-update time and version code, so an updated package
        // misses the cache and is drawn again.
        try (Cursor c = context.getContentResolver().query(CONTENT_URI, new String[] {IconCache.COLUMN_ICON},
                IconCache.COLUMN_COMPONENT + " = ? AND " + IconCache.COLUMN_USER + " = ? AND "
                        + IconCache.COLUMN_LAST_UPDATED + " = ? AND " + IconCache.COLUMN_VERSION + " = ?",
                new String[] {componentString, String.valueOf(userSerial), String.valueOf(info.lastUpdateTime),
                        String.valueOf(info.versionCode)}, null)) {
            // A null cursor or no matching row both mean nothing is cached.
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            byte[] data = c.getBlob(0);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
    }

    private static byte[] compress(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality; 100 matters only for the JPEG copy.
        bitmap.compress(format, 100, out);
        return out.toByteArray();
    }
}
