package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.valvavio.launcher.model.IconRenderer;
import com.valvavio.launcher.model.render.IconRequest;
import com.valvavio.launcher.model.render.UserCompat;

import java.util.HashMap;

/**
 * The icons of activities, rendered once and kept by component and user.
 */
public class IconCache {

    private final Context context;
    private final HashMap<String, Bitmap> icons = new HashMap<>();

    public IconCache(Context context) {
        this.context = context;
    }

    /** The badged icon of the activity, or the default activity icon when it has none or is null. */
    public synchronized Bitmap getIcon(ComponentName component, IconRequest user) {
        String key = component + "#" + user;
        Bitmap icon = icons.get(key);
        if (icon == null) {
            PackageManager pm = context.getPackageManager();
            Drawable drawable;
            try {
                drawable = component == null ? pm.getDefaultActivityIcon() : pm.getActivityIcon(component);
            } catch (PackageManager.NameNotFoundException e) {
                drawable = pm.getDefaultActivityIcon();
            }
            if (user != null) {
                drawable = UserCompat.create(context).getBadgedIcon(drawable, user);
            }
            icon = IconRenderer.toBitmap(drawable, context);
            icons.put(key, icon);
        }
        return icon;
    }
}
