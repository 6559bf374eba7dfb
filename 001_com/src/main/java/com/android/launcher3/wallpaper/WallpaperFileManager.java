/*
 * Collects wallpaper images from LauncherPaths.WALLPAPER_DIR first and then from
 * /etc/launcher/wallpapers/. Each directory keeps names ending in .jpg or .png, in any case, that
 * BitmapLoader.isImageFile accepts, and is sorted by name on its own, so the result is the first
 * directory's files in order followed by the second's. A missing or empty directory adds nothing,
 * so getWallpaperFiles returns an empty list rather than null.
 */
package com.android.launcher3.wallpaper;

import com.valvavio.launcher.model.LauncherPaths;
import com.valvavio.launcher.model.image.BitmapLoader;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class WallpaperFileManager {

    private static WallpaperFileManager instance;

    private WallpaperFileManager() {

    }

    public static WallpaperFileManager getInstance() {
        if (instance == null) {
            // Created lazily on the first getInstance call and kept for the life of the process.
            instance = new WallpaperFileManager();
        }
        return instance;
    }

    public List<File> getWallpaperFiles() {

        List<File> files = new ArrayList<File>();

        List<File> systemFiles = listWallpapers(LauncherPaths.WALLPAPER_DIR);

        List<File> simsFiles = listWallpapers("/etc/launcher/wallpapers/");

        if (systemFiles != null) {
            files.addAll(systemFiles);
        }
        if (simsFiles != null) {
            files.addAll(simsFiles);
        }
        return files;
    }

    private List<File> listWallpapers(String dirName) {

        List<File> ret = null;
        File folder = new File(dirName);
        // A missing folder leaves ret null.
        if (folder.exists()) {
            File[] files = folder.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    // The name is lowercased with the default locale only to match the extension;
                    // the original name is what gets checked, so a file named "A.JPG" is checked
                    // as "A.JPG".
                    String format = filename.toLowerCase(Locale.getDefault());
                    // Other names are rejected without calling isImageFile.
                    if (format.endsWith(".jpg") || format.endsWith(".png")) {
                        return BitmapLoader.isImageFile(new File(dir, filename).getAbsolutePath());
                    } else {
                        return false;
                    }
                }
            });

            // listFiles returns null for a non-directory or an I/O error; that case and an empty
            // listing both leave ret null.
            if (files != null && files.length > 0) {
                // The list is fixed-size and backed by the array; it is sorted in place, and
                // getWallpaperFiles copies it into its own ArrayList.
                ret = Arrays.asList(files);
                Collections.sort(ret, new Comparator() {
                    @Override
                    public int compare(Object object1, Object object2) {
                        return compareFiles((File) object1, (File) object2);
                    }

                    public int compareFiles(File file1, File file2) {
                        // Null entries compare as equal to anything.
                        if (file1 == null || file2 == null) {
                            return 0;
                        }
                        // Case-sensitive, code-unit order, so "B.png" sorts before "a.png".
                        return file1.getName().compareTo(file2.getName());
                    }
                });
            }
        }
        return ret;
    }
}
