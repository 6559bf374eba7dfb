package com.valvavio.launcher.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.valvavio.launcher.model.render.IconRequest;
import com.valvavio.launcher.model.render.LauncherItem;

/**
 * Builds the app item for one launchable activity of one user.
 */
public class HiddenAppItem extends AppItemInfo {

    /** Launches counted for the drawer's badge and usage sort. */
    public int usage;
    /** The package's first install time, for the drawer's newest/oldest sort modes. */
    public long order;
    /** The title's section (its first letter) for grouping the drawer. */
    public String section;
    public Bitmap iconBitmap;

    public HiddenAppItem(Context context, LauncherItem item, IconRequest user, IconRenderer renderer) {
        component = item.getComponent();
        title = item.getLabel();
        this.user = user;
        // The same action, category and flags as a launcher start; the new-task flag lets a
        // non-activity context start it.
        intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(component)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // A null or empty title gives ""; "maps" gives "M", upper-cased in the default locale.
        section = title == null || title.length() == 0 ? "" : title.subSequence(0, 1).toString().toUpperCase();
        // Drawn once, when the item is built.
        iconBitmap = IconRenderer.toBitmap(item.loadIcon(0), context);
    }

    public AppItemInfo build() {
        // Returns this item itself, not a copy.
        return this;
    }
}
