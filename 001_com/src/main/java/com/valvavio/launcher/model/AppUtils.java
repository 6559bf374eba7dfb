package com.valvavio.launcher.model;

import android.content.Context;

/**
 * Item helpers for the launcher's views.
 */
public final class AppUtils {

    private AppUtils() {}

    /** Writes the item's title and place to the launcher's database. */
    public static void updateItemInDatabase(Context context, ItemInfo item) {
        try (LauncherProvider db = new LauncherProvider(context)) {
            db.updateItem(item);
        }
    }
}
