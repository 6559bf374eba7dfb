/*
 * Wallpaper list entry that holds a plain String name, set in the constructor and returned by
 * getName.
 */
package com.android.launcher3.editmode.wallpaper.item;

public class NameItem extends WallpaperItem2 {
    String name;

    public String getName() {
        return name;
    }

    public NameItem(String name) {
        this.name = name;
    }
}
