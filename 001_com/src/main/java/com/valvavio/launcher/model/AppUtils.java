package com.valvavio.launcher.model;

import android.content.ComponentName;
import android.content.Context;

import java.util.ArrayList;

/**
 * Item helpers for the launcher's views.
 */
public final class AppUtils {

    private AppUtils() {}

    /** Writes the item's title and place to the launcher's database. */
    public static void updateItemInDatabase(Context context, ItemInfo item) {
        // The provider is opened for this call and closed afterwards, even when the update throws.
        try (LauncherProvider db = new LauncherProvider(context)) {
            db.updateItem(item);
        }
    }

    /** The app of the list with that component, or null. */
    public static HiddenAppItem findApp(ArrayList<HiddenAppItem> apps, ComponentName component) {
        for (HiddenAppItem app : apps) {
            // First match wins; each app's component must be non-null, and a null argument finds
            // nothing.
            if (app.component.equals(component)) {
                return app;
            }
        }
        return null;
    }
}
