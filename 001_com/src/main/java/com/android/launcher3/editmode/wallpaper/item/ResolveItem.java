/*
 * Wallpaper list entry wrapping an Android ResolveInfo, the package-manager result describing a
 * matched component, given at construction and exposed through getResolveInfo.
 */
package com.android.launcher3.editmode.wallpaper.item;

import android.content.pm.ResolveInfo;

public class ResolveItem extends WallpaperItem2 {
    ResolveInfo resolveInfo;

    public ResolveItem(ResolveInfo resolveItem) {
        this.resolveInfo = resolveItem;
    }

    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }
}
