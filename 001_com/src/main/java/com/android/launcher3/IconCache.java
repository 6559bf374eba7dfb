package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.valvavio.launcher.R;
import com.valvavio.launcher.model.IconCustomizer;
import com.valvavio.launcher.model.IconRenderer;
import com.valvavio.launcher.model.render.IconRequest;
import com.valvavio.launcher.model.render.UserCompat;

import java.util.HashMap;

/**
 * The icons of activities, rendered once and kept by component and user. An app's icon is the
 * applied theme's icon or the masked system icon (IconCustomizer), kept in the icon cache
 * provider; a delete there drops the icons held here too.
 */
public class IconCache {

    private final Context context;
    private final HashMap<String, Bitmap> icons = new HashMap<>();
    private final IconRenderer renderer;
    /**
     * With a null handler, onChange arrives on a binder thread, which is why clear is synchronized
     * together with getIcon.
     */
    private final ContentObserver observer = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            clear();
        }
    };

    public IconCache(Context context) {
        this.context = context;
        renderer = new IconRenderer(context);
        context.getContentResolver().registerContentObserver(IconRenderer.CONTENT_URI, false, observer);
    }

    /** The badged icon of the activity, or the default activity icon when it has none or is null. */
    public synchronized Bitmap getIcon(ComponentName component, IconRequest user) {
        // The key joins both toString forms, so a null component or user turns into "null" and
        // those requests share one entry.
        String key = component + "#" + user;
        Bitmap icon = icons.get(key);
        if (icon == null) {
            icon = getAppIcon(component, user);
        }
        // There is no app icon (no component, no user, or no installed package). The package
        // manager's activity icon is used instead, badged for the user when one is given.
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
        }
        // The fallback icon is kept as well, until the provider reports a change.
        icons.put(key, icon);
        return icon;
    }

    /** The app's icon from the icon cache, else drawn and stored there; null for no installed app. */
    private Bitmap getAppIcon(ComponentName component, IconRequest user) {
        // Both are needed, because the provider's entries are looked up by component and user
        // serial number.
        if (component == null || user == null) {
            return null;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(component.getPackageName(), 0);
            long serial = UserCompat.create(context).getSerialNumber(user);
            String name = component.flattenToString();
            Bitmap icon = renderer.getCachedIcon(name, info, serial);
            if (icon == null) {
                // The theme's icon of the activity (or of its package), kept by cacheIcon.
                icon = IconCustomizer.cacheIcon(name, IconCustomizer.getIconForComponent(component), user);
            }
            // With neither a stored nor a themed icon, the masked system icon is rendered and
            // stored, so the next lookup finds it in the provider.
            if (icon == null) {
                icon = IconCustomizer.getIconForAppInfo(info.applicationInfo, user);
                renderer.putPackageValues(renderer.renderToValues(icon, null,
                        context.getResources().getColor(R.color.quantum_panel_bg_color_dark)), name, info, serial);
            }
            return icon;
        } catch (PackageManager.NameNotFoundException e) {
            // The package is gone, and getIcon falls back to the default activity icon.
            return null;
        }
    }

    private synchronized void clear() {
        icons.clear();
    }

    /** Stops following the icon cache provider. */
    public void close() {
        // While registered, the observer keeps this cache and its context reachable from the
        // content resolver.
        context.getContentResolver().unregisterContentObserver(observer);
    }
}
