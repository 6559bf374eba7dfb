/*
 * Looks through DefaultAppList's entries for the first whose BuiltinApp name equals the kind, case
 * ignored, and builds a launcher intent to that entry's stored component, started in a new task.
 */
package com.android.launcher3.widget.virtual;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.valvavio.launcher.model.DefaultAppList;

/** The intent that starts the device's app of a kind (such as "CALENDAR"), or null if it has none. */
public final class IntentResolver {

    private IntentResolver() {}

    public static Intent resolve(Context context, String kind) {
        for (DefaultAppList.AppEntry entry : DefaultAppList.getEntries(context)) {
            // The entry's type is an ordinal into BuiltinApp; the first matching entry decides the
            // result.
            if (DefaultAppList.BuiltinApp.values()[entry.getType()].name().equalsIgnoreCase(kind)) {
                String[] keys = entry.getKeys();
                // keys[4] is taken as the package and keys[3] as the class; if either is missing,
                // null is returned without trying later entries.
                if (keys == null || keys[3] == null || keys[4] == null) {
                    return null;
                }
                return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setComponent(new ComponentName(keys[4], keys[3]))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        return null;
    }
}
