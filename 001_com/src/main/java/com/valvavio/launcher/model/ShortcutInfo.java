package com.valvavio.launcher.model;

import java.util.ArrayList;

/**
 * An item that stands for an intent string, such as a category folder.
 */
public class ShortcutInfo extends ItemInfo {

    public String intent;

    /** A shortcut's own icon, as the app that made it gave it (null: the icon of its intent's component). */
    public android.graphics.Bitmap icon;

    /** A folder's apps: the items whose container is this item's id. */
    public final ArrayList<ItemInfo> contents = new ArrayList<>();

    @Override
    public android.graphics.Bitmap getIcon(com.android.launcher3.IconCache iconCache) {
        // A null icon falls back to the icon the superclass gets from the cache.
        return icon != null ? icon : super.getIcon(iconCache);
    }
}
