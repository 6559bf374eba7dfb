/*
 * Wallpaper list entry wrapping an android.app.WallpaperInfo, which describes a live wallpaper
 * service, stored at construction and exposed by getInfo.
 */
package com.android.launcher3.editmode.wallpaper.item;

import android.app.WallpaperInfo;

public class WallpaperInfoItem extends WallpaperItem2 {
    WallpaperInfo info;

    public WallpaperInfoItem(WallpaperInfo info) {
        this.info = info;
    }

    public WallpaperInfo getInfo() {
        return info;
    }
}
