/*
 * Empty abstract base that FileItem, NameItem, ResolveItem and WallpaperInfoItem extend; it
 * declares no members.
 */
package com.android.launcher3.editmode.wallpaper.item;

public abstract class WallpaperItem2 {

}
