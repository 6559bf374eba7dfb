package com.valvavio.launcher.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Renders icons to square bitmaps of the launcher's icon size.
 */
public class IconRenderer {

    /** The icon size in pixels: the platform's app icon size. */
    public static int getSize() {
        return Resources.getSystem().getDimensionPixelSize(android.R.dimen.app_icon_size);
    }

    public static Bitmap toBitmap(Drawable icon, Context context) {
        int size = getSize();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, size, size);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }
}
