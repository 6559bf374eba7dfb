/*
 * Contract for building a theme or wallpaper item from a file.
 */
package com.valvavio.theme.model;

import java.io.File;

public interface ItemParser {

    ThemeItem parseTheme(File file);

    WallpaperItem parseWallpaper(File file);

}
