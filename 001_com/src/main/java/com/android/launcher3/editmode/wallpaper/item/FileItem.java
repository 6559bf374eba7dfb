/*
 * Wallpaper list entry that holds a File, set in the constructor and read through getFile.
 */
package com.android.launcher3.editmode.wallpaper.item;

import java.io.File;

public class FileItem extends WallpaperItem2 {
    File file;

    public File getFile() {
        return file;
    }

    public FileItem(File file) {
        this.file = file;
    }
}
