/*
 * Handles theme packages, which are zip archives. It decides from SharedPreferences whether
 * bundled theme data must be extracted, lists preview entries for a ThemeItem, extracts a package
 * into a directory, and applies a wallpaper from an image file or from a theme archive. Extraction
 * runs through extractThemePackage and then extractStream, which resolves each entry with
 * resolveEntryFile and creates it with createFileWithParents, reporting progress to a
 * ThemeOperationListener and ending in onThemeApplied(0) or onFailed. For an unapplied theme,
 * previews come from its package file; for the applied theme, they come from the zips under
 * currentTheme, and they are sorted by name before being stored on the item.
 */
package com.valvavio.theme.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.valvavio.theme.model.ImageLoader2;
import com.valvavio.theme.model.ThemeItem;
import com.valvavio.theme.model.ThemeManager;
import com.valvavio.theme.model.WallpaperItem;
import com.valvavio.theme.model.image.LocalImageLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * 提供artist相关的静态方法
 * 主要处理app和theme相关的方法
 */
public class ThemeResourceUtil {
    private static final Logger.LogTag logTag = new Logger.LogTag("ArtistResourceUtil");

    /**
     * 首次启动应用判断
     *
     * @param context 上下文
     * @return 返回判断结果
     */
    public static boolean needsExtraction(Context context) {
        // The version check runs first and || short-circuits, so the init flag is read and set
        // only when the version is unchanged; both checks record new state, so repeated calls can
        // answer differently.
        return checkAppVersionChanged(context) || !isThemeDataInitialized(context);
    }

    /**
     * 判断应用版本是否改变
     *
     * @param context 上下文
     * @return 返回判断结果
     */
    public static boolean checkAppVersionChanged(Context context) {
        // -1 is the default when no version is stored, so a first run with a readable versionCode
        // reports a change.
        int oldVersion = -1;
        int newVersion;
        try {
            newVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(logTag, e.toString());
            // -1 then equals an absent stored value, so no change is reported unless a real
            // version was stored before.
            newVersion = -1;
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (newVersion != sharedPreferences.getInt("version", oldVersion)) {
            // The new version is stored before returning, so later calls return false until the
            // versionCode changes again.
            sharedPreferences.edit().putInt("version", newVersion).apply();
            return true;
        }
        return false;
    }

    /**
     * 首次启动判断
     * 如果没有初始化，则主题flag设置成true
     *
     * @param context 上下文
     * @return 返回判断结果
     */
    public static boolean isThemeDataInitialized(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Reading also marks the flag: the first call returns false and commits true
        // synchronously, and later calls return true.
        boolean isInitialized = sharedPreferences.getBoolean("theme_data_init", false);
        if (!isInitialized) {
            sharedPreferences.edit().putBoolean("theme_data_init", true).commit();
        }
        return isInitialized;
    }

    /**
     * 加载预览图像
     *
     * @param context       上下文
     * @param themeItem     theme item
     * @return 返回加载结果
     */
    public static boolean loadThemePreviews(Context context, final ThemeItem themeItem) {
        List<String> listPreviews = new ArrayList<>();
        // An applied theme is read from the extracted files under filesDir/currentTheme, not from
        // its package file.
        if (!themeItem.isApplied()) {
            final String path = themeItem.getFilePath();
            //检索预览文件的名称
            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(path);
                // listNormalThemePreviews throws IllegalArgumentException for names not ending in
                // lwt; only IOException is caught here, so that exception reaches the caller.
                listPreviews.addAll(listNormalThemePreviews(zipFile));
            } catch (IOException e) {
                Logger.logError(logTag, "getThemePreviews Error: " + e.getLocalizedMessage());
                // Returns false only on an I/O error with the package, and the item's previews are
                // then left unchanged.
                return false;
            } finally {
                try {
                    if (zipFile != null)
                        zipFile.close();
                } catch (IOException e) {
                    Logger.logError(logTag, "getThemePreviews Close file Error: " + e.getLocalizedMessage());
                }
            }
        } else {
            String currentTheme = context.getFilesDir().getPath() + File.separator + "currentTheme";
            listPreviews.addAll(listAppliedThemePreviews(new File(currentTheme)));
        }
        // Plain String order sorts lexically, so "a10.png" comes before "a2.png".
        Collections.sort(listPreviews, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });
        // The stored previews are entry names inside the archives, not file-system paths.
        themeItem.setPreviews(listPreviews);
        return true;
    }

    /**
     * list applied theme previews
     * @param mCurrentTheme     file
     * @return                  包含当前theme所有预览的string列表
     */
    private static List<String>  listAppliedThemePreviews(File mCurrentTheme){
        List<String> previews = new ArrayList<>();
        // Each non-xml file directly in the directory is opened as a zip; one that fails to open
        // is logged and skipped, so the result still holds matches from the others.
        for (File pFile : mCurrentTheme.listFiles()) {
            String p = pFile.getAbsolutePath();
            if (!p.endsWith("xml")) {
                ZipFile zipFile = null;
                try {
                    zipFile = new ZipFile(p);
                    Enumeration entries = zipFile.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = (ZipEntry) entries.nextElement();
                        if (entry.getName().matches(PreviewFiles.previewFileRegex)) {
                            previews.add(entry.getName());
                        }
                    }
                } catch (IOException e) {
                    Logger.logError(logTag, "getAppliedThemePreviews error: " + e.getLocalizedMessage());
                } finally {
                    try {
                        if (zipFile != null)
                            zipFile.close();
                    } catch (IOException e) {
                        // Not much we can do here
                    }
                }
            }
        }
        return previews;
    }

    /**
     * list normal theme previews
     * @param themeFile     theme file
     * @return              预览图像
     */
    private static List<String> listNormalThemePreviews(ZipFile themeFile) {
        // Only the archive's name suffix is checked, so any file whose name ends in lwt is
        // accepted.
        if (!themeFile.getName().endsWith("lwt")) {
            Logger.logError(logTag, "GetNormalThemePreviews: ZipFile not is a theme package : " + themeFile);
            throw new IllegalArgumentException("GetNormalThemePreviews: ZipFile not is a theme package : " + themeFile);
        }

        List<String> previews = new ArrayList<>();
        Enumeration entries = themeFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            // String.matches needs the whole entry name, including any folder prefix, to fit the
            // pattern.
            if (entry.getName().matches(PreviewFiles.previewFileRegex)) {
                previews.add(entry.getName());
            }
        }

        // Closes the archive it was given, so the caller's ZipFile cannot be read after this
        // method returns.
        try {
            themeFile.close();
        } catch (IOException e) {
            // Not much we can do here
        }

        return previews;
    }

    /**
     * 从theme file中抽取出theme package
     */
    public static void extractThemePackage(ThemeItem themeItem, String extractLocation, final ThemeManager.ThemeOperationListener listener) {
        long zipFileSize = 0;
        ZipInputStream zipInputStream = null;
        try {
            File themeFile = new File(themeItem.getFilePath());
            zipFileSize = themeItem.getSize();
            // A zero size falls back to the file's length on disk, which becomes the total passed
            // to onProgress.
            if (zipFileSize == 0) {
                Logger.logError(logTag, "extractThemePackage : package size is zero. please init theme package size");
                zipFileSize = themeFile.length();
            }
            // This stream is handed to extractStream, which closes it in its finally block.
            zipInputStream = new ZipInputStream(new FileInputStream(themeFile));
            extractStream(zipInputStream, extractLocation, listener, zipFileSize);
        } catch (IOException e) {
            Logger.logError(logTag, "extractThemePackage Error: " + e.getLocalizedMessage());
            // Reached when the package file cannot be opened, in which case no onThemeDeleted(0)
            // has been sent.
            if (listener != null) {
                listener.onFailed("apply theme fail");
            }
        }
    }

    /**
     * extract input stream.
     */
    private static void extractStream(ZipInputStream inputStream, String extractLocation, final ThemeManager.ThemeOperationListener listener, long themeFileLength) {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        ZipInputStream zipInputStream = inputStream;
        byte[] byteBuffer;
        long count = 0;

        // The listener may be null, and every callback below is guarded by this flag.
        boolean hasCallback = listener != null;

        try {
            // ZipInputStream returns -1 at the end of each entry, so the copy loop stops per
            // entry; the drained buffer then reads the next entry after getNextEntry.
            bufferedInputStream = new BufferedInputStream(inputStream);
            byteBuffer = new byte[1024];

            // onThemeDeleted(0) marks the start of extraction, before any file is written.
            if (hasCallback)
                listener.onThemeDeleted(0);

            File locationFile = new File(extractLocation);

            if (!locationFile.exists()) {
                locationFile.mkdirs();
            }

            // 循环当前zipInputStream
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String fileName = zipEntry.getName();

                // 是目录，则创建目录
                if (zipEntry.isDirectory()) {
                    // Directory entry names end with a separator, which is stripped, so "icons/"
                    // becomes "icons".
                    fileName = fileName.substring(0, fileName.length() - 1);
                    // resolveEntryFile throws IOException for names that escape extractLocation,
                    // which aborts the whole extraction through the catch below with onFailed.
                    File file = resolveEntryFile(extractLocation, fileName);
                    file.mkdirs();
                    continue;
                }

                // 否则，创建文件并写入数据
                File file = resolveEntryFile(extractLocation, fileName);
                // Missing parent folders are created first, so file entries can arrive before
                // their directory entries, or without them.
                createFileWithParents(file);
                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
                int readByte;
                while ((readByte = bufferedInputStream.read(byteBuffer)) != -1) {
                    bufferedOutputStream.write(byteBuffer, 0, readByte);
                    if (hasCallback) {
                        count += readByte;
                        // count sums the decompressed bytes of all entries and is passed alongside
                        // the package's size on disk, with -1 always as the third argument.
                        listener.onProgress(themeFileLength, count, -1);
                    }
                }
                bufferedOutputStream.flush();
                // Each entry's output is closed before the next one opens; if a copy fails, the
                // finally block closes the one opened last.
                bufferedOutputStream.close();
            }
            bufferedInputStream.close();
            if (hasCallback) {
                // Sent only after every entry has been written without an IOException.
                listener.onThemeApplied(0);
            }
        } catch (IOException e) {
            Logger.logError(logTag, "ExtractAsset has something error, see details : " + e.getLocalizedMessage());
            if (hasCallback) {
                listener.onFailed("copy theme fail");
            }
        } finally {
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
                if (zipInputStream != null) {
                    zipInputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                // Not much we can do here
            }
        }

    }

    /**
     * 解析zip entry在解压目录下的文件，entry必须位于解压目录之内
     */
    private static File resolveEntryFile(String extractLocation, String fileName) throws IOException {
        // Both paths are canonicalized, which resolves ".." and symbolic links, before the prefix
        // test.
        String basePath = new File(extractLocation + File.separator).getCanonicalPath();
        File file = new File(extractLocation + File.separator + fileName);
        String filePath = file.getCanonicalPath();
        // A trailing separator on the prefix stops a sibling such as /data/theme2 from passing as
        // inside /data/theme; a root base already ends with one.
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // The base itself is accepted, for example a "./" entry, while "a/../../x" under
        // /data/theme resolves to /data/x and is rejected.
        if (!filePath.equals(basePath) && !filePath.startsWith(basePrefix)) {
            throw new IOException("Zip entry is outside of the extract location: " + fileName);
        }
        return file;
    }

    /**
     * apply wallpaper
     */
    public static void applyWallpaper(Context context, WallpaperItem wallpaperItem, final ThemeManager.ThemeOperationListener listener) {
        ZipFile themeSource = null;
        InputStream wallpaperStream = null;
        try {
            // Unlike extractStream, this method calls the listener without a null check, so
            // callers must pass one.
            listener.onThemeDeleted(0);
            File file = new File(wallpaperItem.getFilePath());
            // Names ending in jpg, jpeg or png are set directly from the path; anything else is
            // opened as a theme archive, and the wallpaper entry named by LocalImageLoader is
            // streamed.
            if (BitmapUtils.isImageFile(file))
                WallpaperHelper.setWallpaperFromPath(context, wallpaperItem.getFilePath());
            else {
                themeSource = new ZipFile(file);
                ZipEntry wallpaperEntry = themeSource.getEntry(
                        LocalImageLoader.getZipEntryName(themeSource, ImageLoader2.ImageType.WALLPAPER, true));
                wallpaperStream = themeSource.getInputStream(wallpaperEntry);
                WallpaperHelper.setWallpaperFromStream(context, wallpaperStream);
            }
            listener.onThemeApplied(0);
        } catch (IOException e) {
            Logger.logError(logTag, " ApplyWallpaperItem: has something error : " + e.getLocalizedMessage());
            // Failures report the exception's message, and onThemeApplied(0) is skipped.
            listener.onFailed(e.getLocalizedMessage());
        } finally {
            if (wallpaperStream != null) {
                try {
                    wallpaperStream.close();
                } catch (IOException e) {
                    Logger.logError(logTag, "Apply Wallpaper: close input stream error: " + wallpaperStream);
                }
            }

            if (themeSource != null) {
                try {
                    themeSource.close();
                } catch (IOException e) {
                    Logger.logError(logTag, "Apply Wallpaper: close zip input  stream error: " + themeSource);
                }
            }
        }
    }

    public static String getWallpaperPath() {
        // Delegates to LocalImageLoader for the wallpaper image type, with the same true flag that
        // applyWallpaper uses to look up the entry.
        return LocalImageLoader.getAppliedImagePath(ImageLoader2.ImageType.WALLPAPER, true);
    }

    public static void createFileWithParents(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        try {
            // createNewFile leaves an existing file untouched, so a repeated extraction overwrites
            // it through the later FileOutputStream; a failure here is only logged.
            file.createNewFile();
        } catch (IOException e) {
            Logger.logError(logTag, "createFile fail:" + e.getMessage());
        }
    }
}
