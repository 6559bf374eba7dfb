package com.valvavio.launcher.model;

import android.content.ComponentName;
import android.graphics.Bitmap;

import com.android.launcher3.IconCache;
import com.valvavio.launcher.model.render.IconRequest;

/**
 * An item of the home screen: where it stands and what it shows.
 */
public class ItemInfo extends CellItem {

    /**
     * Container ids below zero. Any other container value is the id of a folder.
     */
    public static final long CONTAINER_DESKTOP = -100;
    public static final long CONTAINER_HOTSEAT = -101;

    /**
     * Stays -1 until the database gives the item an id.
     */
    public long id = -1;
    /** 0 an app, 1 a shortcut, 2 a folder. */
    public int itemType;
    public long container = CONTAINER_DESKTOP;
    /**
     * Stays -1 until the item is placed on a screen.
     */
    public long screen = -1;
    public int spanX = 1;
    public int spanY = 1;
    public CharSequence title;
    /**
     * The profile the item belongs to. It is the current user unless read from the database.
     */
    public IconRequest user = IconRequest.current();

    /** The folder icon that shows this folder's items. */
    public com.android.launcher3.BaseFolderIcon folderIcon;

    public void attachIcon(com.android.launcher3.BaseFolderIcon icon) {
        folderIcon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ComponentName getComponentName() {
        // Null here, for an item without a component.
        return null;
    }

    public Bitmap getIcon(IconCache iconCache) {
        return iconCache.getIcon(getComponentName(), user);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + title + " " + container + "/" + screen + " " + cellX + "," + cellY + ")";
    }
}
