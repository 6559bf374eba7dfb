/*
 * Loads thumbnails and preview images of locally stored themes and wallpapers into ImageViews. The
 * images come from the item's package file opened as a zip, from a plain image file, from the
 * folder of the currently applied theme, or from JPEG thumbnails saved earlier. Slow work runs on
 * a three-thread pool and is recorded by task key in pendingTasks, so cancelTask and
 * cancelAllTasks can interrupt it; results are posted back through mainHandler, and Glide shows
 * files directly. Image names are found by prefix: the first try appends "_" plus the default
 * locale's country code, and the second try uses the plain prefix. New thumbnails are saved to the
 * external cache directory, their path is stored through the DAO, and they are kept in an LRU
 * memory cache. The executor, cache, cache directory and task map are static and are set up by the
 * first getInstance call, which must come before any static helper is used.
 */
package com.valvavio.theme.model.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.valvavio.theme.model.ArtistItem;
import com.valvavio.theme.model.ImageLoader2;
import com.valvavio.theme.model.ImageLoader2.ImageType;
import com.valvavio.theme.model.ThemeItem;
import com.valvavio.theme.model.WallpaperItem;
import com.valvavio.theme.model.dao.impl.ThemeDaoImpl;
import com.valvavio.theme.model.dao.impl.WallpaperDaoImpl;
import com.valvavio.theme.util.BitmapLruCache;
import com.valvavio.theme.util.BitmapUtils;
import com.valvavio.theme.util.LoadTaskKeys;
import com.valvavio.theme.util.Logger.LogTag;
import com.valvavio.theme.util.ThemeFolders;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static com.valvavio.theme.util.Logger.logDebug;
import static com.valvavio.theme.util.Logger.logError;

/**
 * Implement Load Image for Local Item
 */
public class LocalImageLoader implements ImageLoader2 {

    /**
     * Tag for every debug and error message in this loader.
     */
    private static final LogTag logTag = new LogTag("LocalImageLoaderImpl");

    /**
     * Created in the constructor; submitTask and submitNamedTask call isShutdown on it, so using
     * them before getInstance throws NullPointerException.
     */
    private static ExecutorService executor;
    /**
     * Maps a task key to the Future of the latest task submitted under that key; a new submission
     * under the same key replaces the older entry, so cancelTask can only reach the latest one.
     */
    private static Map<String, Future<?>> pendingTasks = new HashMap<>();

    /**
     * Folder of the currently applied theme, read from ThemeFolders at construction;
     * getAppliedImagePath builds paths under it, and loadThemeImage uses it when an item has no
     * file path.
     */
    private static String cacheDir;
    /**
     * Bitmaps keyed by buildCacheKey; its size comes from the cacheSize of the first getInstance
     * call.
     */
    private static BitmapLruCache memoryCache = null;

    private static LocalImageLoader instance = null;

    /**
     * Bound to the main looper, so the runnables posted from worker threads change views on the UI
     * thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Used for the DAO updates, the external cache directory and the current theme folder.
     */
    private Context context;

    /**
     * The first call sets the static executor, cache and cache directory; later calls return the
     * same loader and ignore their arguments.
     */
    public static LocalImageLoader getInstance(Context context, int cacheSize) {
        if (null == instance) {
            instance = new LocalImageLoader(context, cacheSize);
        }
        return instance;
    }

    private LocalImageLoader(Context context, int cacheSize) {
        this.context = context;
        LocalImageLoader.cacheDir = ThemeFolders.getCurrentThemeFile(context);
        LocalImageLoader.memoryCache = new BitmapLruCache(cacheSize);
        LocalImageLoader.executor = Executors.newFixedThreadPool(3);
    }

    /**
     * For PREVIEW, the entry name is taken directly from previews at index, so both passes look up
     * the same name. For WALLPAPER and THUMBNAIL, the method searches for the first entry under
     * the launcher's thumbnail folder; with country "US", it first tries names starting
     * "com.valvavio.launcher/thumbnail/_US" and then names starting
     * "com.valvavio.launcher/thumbnail/".
     */
    private String findListEntryName(ZipFile zipFile, List<String> previews, int index, ImageType imageType, boolean matchLocale) {
        StringBuilder regex = new StringBuilder();
        String path = null;
        switch (imageType) {
            case PREVIEW:
                path = previews.get(index);
                break;
            case WALLPAPER:
            case THUMBNAIL:
                regex.append("com.valvavio.launcher").append(File.separator).append("thumbnail").append(File.separator);
                path = findZipEntryWithPrefix(zipFile, regex.toString(), matchLocale);
                break;
            default:
                break;
        }

        // A missing entry on the locale pass triggers one retry without the locale suffix; a
        // missing entry on that retry throws IllegalArgumentException instead of returning a
        // value.
        ZipEntry entry = zipFile.getEntry(path);
        if (matchLocale) {
            if (null == entry) {
                return findListEntryName(zipFile, previews, index, imageType, !matchLocale);
            }
        } else {
            if (null == entry) {
                logError(logTag, "Can't getInnerPath path: can find innerPath: " + path);
                throw new IllegalArgumentException("Something Error: please check is has inner :" + path);
            }
        }
        return entry.getName();
    }

    /**
     * Returns the first entry in zip enumeration order under the preview or thumbnail folder, so
     * when a package holds several previews, which one is returned depends on archive order rather
     * than on index.
     */
    private String findEntryName(ZipFile zipFile, int index, ImageType imageType, boolean matchLocale) {
        StringBuilder pathRegex = new StringBuilder();
        switch (imageType) {
            case PREVIEW:
                pathRegex.append("com.valvavio.launcher");
                pathRegex.append(File.separator);
                pathRegex.append("preview");
                pathRegex.append(File.separator);
                break;
            case WALLPAPER:
            case THUMBNAIL:
                pathRegex.append("com.valvavio.launcher");
                pathRegex.append(File.separator);
                pathRegex.append("thumbnail");
                pathRegex.append(File.separator);
                break;
        }

        // With country "FR" and PREVIEW, the first pass looks for names starting
        // "com.valvavio.launcher/preview/_FR", and the fallback pass accepts any name under
        // "com.valvavio.launcher/preview/".
        String path = findZipEntryWithPrefix(zipFile, pathRegex.toString(), matchLocale);
        ZipEntry entry = zipFile.getEntry(path);
        if (matchLocale) {
            if (null == entry) {
                return findEntryName(zipFile, index, imageType, !matchLocale);
            }
        } else {
            if (null == entry) {
                logError(logTag, "Can't get innerPath path: can find innerPath: " + path);
                throw new IllegalArgumentException("Something Error: please check is has inner :" + path);
            }
        }
        return entry.getName();
    }

    /**
     * Lists the folder <cacheDir>/com.valvavio.launcher/<type>/ and returns a file whose path
     * contains <that folder><type>. With THUMBNAIL and country "DE", the first pass needs
     * ".../thumbnail/thumbnail_DE" and the second pass needs ".../thumbnail/thumbnail". Returns
     * null when neither pass finds a file.
     */
    public static String getAppliedImagePath(ImageType imageType, boolean matchLocal) {
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(cacheDir);
        pathBuilder.append(File.separator);
        pathBuilder.append("com.valvavio.launcher");
        pathBuilder.append(File.separator);

        String name;
        switch (imageType) {
            case PREVIEW:
                pathBuilder.append("preview");
                pathBuilder.append(File.separator);
                name = pathBuilder.toString();
                pathBuilder.append("preview");
                break;
            case WALLPAPER:
                pathBuilder.append("wallpaper");
                pathBuilder.append(File.separator);
                name = pathBuilder.toString();
                pathBuilder.append("wallpaper");
                break;
            case THUMBNAIL:
                pathBuilder.append("thumbnail");
                pathBuilder.append(File.separator);
                name = pathBuilder.toString();
                pathBuilder.append("thumbnail");
                break;
            default:
                name = null;
        }
        // name is the folder that is listed, and pathBuilder holds the fragment a child's path
        // must contain.
        String imagePath = findFileContaining(name, pathBuilder.toString(), matchLocal);
        if (matchLocal) {
            // findFileContaining returns an empty path when nothing matches, and that path never
            // exists, so the method moves on to the retry without the locale suffix.
            if (!new File(imagePath).exists()) {
                return getAppliedImagePath(imageType, !matchLocal);
            }
        } else {
            if (!new File(imagePath).exists()) {
                logError(logTag, "Can't get applied launcher path: can find path: " + imagePath);
                return null;
            }
        }
        return imagePath;
    }

    /**
     * Builds the prefix <type>/<type>, with "com.valvavio.launcher/" in front only for archives
     * whose name ends in "lwt". For a thumbnail in "x.zip" with country "JP", the method tries
     * "thumbnail/thumbnail_JP" and then "thumbnail/thumbnail". Unlike findEntryName, it returns
     * null when both passes fail.
     */
    public static String getZipEntryName(ZipFile zipFile, ImageType imageType, boolean mathLocal) {
        StringBuilder pathBuilder = new StringBuilder();
        if (zipFile.getName().endsWith("lwt")) {
            pathBuilder.append("com.valvavio.launcher");
            pathBuilder.append(File.separator);
        }

        switch (imageType) {
            case PREVIEW:
                pathBuilder.append("preview");
                pathBuilder.append(File.separator);
                pathBuilder.append("preview");
                break;
            case WALLPAPER:
                pathBuilder.append("wallpaper");
                pathBuilder.append(File.separator);
                pathBuilder.append("wallpaper");
                break;
            case THUMBNAIL:
                pathBuilder.append("thumbnail");
                pathBuilder.append(File.separator);
                pathBuilder.append("thumbnail");
                break;
            default: {
                logError(logTag, "NOT SUPPORTED IMAGE TYPE: " + imageType + " in zip file:" + zipFile.getName());
                throw new IllegalArgumentException("NOT SUPPORTED IMAGE TYPE");
            }
        }

        String path = findZipEntryWithPrefix(zipFile, pathBuilder.toString(), mathLocal);
        ZipEntry entry = zipFile.getEntry(path);
        if (mathLocal) {
            if (null == entry) {
                return getZipEntryName(zipFile, imageType, !mathLocal);
            }
        } else {
            if (null == entry) {
                logError(logTag, "Theme Package not completely: can find entry name: " + path + " in zip file:" + zipFile.getName());
                return null;
            }
        }
        return entry.getName();
    }

    /**
     * Returns the path of the first listed child whose full path contains childName, or "" when
     * parent is not an existing directory or nothing matches; listFiles gives no guaranteed order.
     */
    private static String findFileContaining(String parent, String childName, boolean mathLocal) {
        String path = "";
        if (mathLocal) {
            childName = childName + "_" + Locale.getDefault().getCountry();
        }
        File dir = new File(parent);
        if (null == dir || !dir.isDirectory() || !dir.exists()) {
            return path;
        }
        File[] children = dir.listFiles();
        for (File child : children) {
            if (child.getPath().contains(childName)) {
                path = child.getPath();
                return path;
            }
        }
        return path;
    }

    /**
     * Scans entries in the archive's enumeration order and returns the first name with the prefix,
     * or "" when none has it.
     */
    private static String findZipEntryWithPrefix(ZipFile zipFile, String prefix, boolean mathLocal) {
        if (mathLocal) {
            prefix = prefix + "_" + Locale.getDefault().getCountry();
        }
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry zipEntry = entries.nextElement();
            if (zipEntry.getName().startsWith(prefix)) {
                return zipEntry.getName();
            }
        }
        return "";
    }

    /**
     * Load artist image
     */
    @Override
    public void loadArtistImage(ArtistItem artist, int placeholder, int desireWidth, int desireHeight, ImageView imageView) {
        // Any ArtistItem that is not a ThemeItem is cast to WallpaperItem, so other subtypes would
        // throw ClassCastException here.
        if (artist instanceof ThemeItem) {
            loadThemeThumbnail((ThemeItem) artist, placeholder, desireWidth, desireHeight, imageView, true);
        } else {
            loadWallpaperThumbnail((WallpaperItem) artist, placeholder, desireWidth, desireHeight, imageView);
        }
    }

    /**
     * Load Theme Item Thumbnail
     */

    private void loadThemeThumbnail(final ThemeItem themeItem, final int placeholder,
                                    final int desireWidth, final int desireHeight,
                                    final ImageView imageView, boolean checkApplied) {
        // The lookup order is: the applied theme's folder (only for applied themes on the first
        // call), then the memory cache, then the thumbnail file saved earlier, then decoding from
        // the package on a worker thread. When the applied folder has no thumbnail, the method
        // calls itself with checkApplied false and skips that step.
        if (themeItem.isApplied() && checkApplied) {
            final String appliedImagePath = getAppliedImagePath(ImageType.THUMBNAIL, true);
            if (null != appliedImagePath) {
                // The applied-folder path is shown with placeholder 0 instead of the caller's
                // placeholder.
                showImage(LoadTaskKeys.buildLoadTaskKey(themeItem, ImageType.THUMBNAIL), appliedImagePath, 0, null, desireWidth, desireHeight, imageView);
            } else {
                loadThemeThumbnail(themeItem, placeholder, desireWidth, desireHeight, imageView, false);
            }
        } else {
            String cachePath = themeItem.getThumbnailPath();
            if (null != cachePath && !"".equals(cachePath)) {
                // For a saved path "/c/t.jpg" at 200 by 100, the key is "#W200#H100/c/t.jpg", so
                // the same file cached at another size is a separate entry.
                String memoryCacheKey = LocalImageLoader.buildCacheKey(cachePath, desireWidth, desireHeight);
                Bitmap cacheBitmap = LocalImageLoader.getCachedBitmap(memoryCacheKey);
                if (null != cacheBitmap) {
                    imageView.setImageBitmap(cacheBitmap);
                    return;
                }
                // The file exists on disk but its bitmap is not in memory at this size, so Glide
                // loads the file directly.
                if (new File(cachePath).exists()) {
                    showImage(LoadTaskKeys.buildLoadTaskKey(themeItem, ImageType.THUMBNAIL), cachePath, 0, null, desireWidth, desireHeight, imageView);
                    return;
                }
            }
            // Decode the thumbnail from the theme package, then cache it on disk and in memory
            LocalImageLoader.submitNamedTask(LoadTaskKeys.buildLoadTaskKey(themeItem, ImageType.PREVIEW), new Runnable() {
                @Override
                public void run() {
                    try {
                        // The task is recorded under the item's PREVIEW key, the same key that
                        // loadThemePreviewImage and loadThemeImage use, so submitting one of those
                        // later replaces this entry in pendingTasks.
                        final ZipFile zipFile = new ZipFile(themeItem.getFilePath());
                        ZipEntry index = zipFile.getEntry(getZipEntryName(zipFile, ImageType.THUMBNAIL, true));
                        InputStream indexStream = zipFile.getInputStream(index);
                        // Scales the bitmap to desireWidth only; the zip is closed once the stream
                        // has been decoded.
                        final Bitmap cacheBitmap = BitmapUtils.decodeBitmapFitWidth(indexStream, desireWidth);
                        zipFile.close();
                        // The view is updated before the bitmap is saved, so the image appears
                        // without waiting for the disk write and DAO update.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(cacheBitmap);
                            }
                        });

                        // Saving the path and persisting it through update2 lets later calls take
                        // the disk or memory branch instead of reopening the package.
                        String savePath = saveBitmapToCache("thumbnail_" + themeItem.getTitle(), cacheBitmap);
                        themeItem.setThumbnailPath(savePath);
                        ThemeDaoImpl.getInstance(context).update2(themeItem);

                        // The memory key is built from the newly saved path, matching the key the
                        // cache check above builds on later calls.
                        String memoryCacheKey = LocalImageLoader.buildCacheKey(themeItem.getThumbnailPath(), desireWidth, desireHeight);
                        LocalImageLoader.memoryCache.put(memoryCacheKey, cacheBitmap);
                    } catch (IOException e) {
                        logError(logTag, "LoadThemeItemThumbnailImage Error: " + e.getLocalizedMessage());
                    }
                }
            });
        }
    }

    /**
     * Load Wallpaper Item Thumbnail
     */

    private void loadWallpaperThumbnail(final WallpaperItem wallpaperItem, final int placeholder,
                                        final int desireWidth, final int desireHeight, final ImageView imageView) {
        // Applied wallpapers are always taken from the applied theme folder with no fallback; if
        // no file is found, the path is null, showImage does nothing, and the view is left as it
        // was.
        if (wallpaperItem.isApplied()) {
            String appliedImagePath = getAppliedImagePath(ImageType.THUMBNAIL, true);
            showImage(LoadTaskKeys.buildLoadTaskKey(wallpaperItem, ImageType.THUMBNAIL),
                    appliedImagePath, placeholder, null, desireWidth, desireHeight, imageView);
        } else {
            String cachePath = wallpaperItem.getThumbnailPath();
            if (null != cachePath && !"".equals(cachePath)) {
                String memoryCacheKey = LocalImageLoader.buildCacheKey(cachePath, desireWidth, desireHeight);
                Bitmap cacheBitmap = LocalImageLoader.getCachedBitmap(memoryCacheKey);
                if (null != cacheBitmap) {
                    imageView.setImageBitmap(cacheBitmap);
                    return;
                }
                if (new File(cachePath).exists()) {
                    showImage(LoadTaskKeys.buildLoadTaskKey(wallpaperItem, ImageType.THUMBNAIL), cachePath, placeholder, null, desireWidth, desireHeight, imageView);
                    return;
                }
            }
            // Runs on the pool because isImageFile and opening the zip touch the disk, but Glide
            // is started only from a posted runnable on the main thread.
            LocalImageLoader.submitNamedTask(LoadTaskKeys.buildLoadTaskKey(wallpaperItem, ImageType.THUMBNAIL), new Runnable() {
                @Override
                public void run() {
                    try {
                        File wallpaperFile = new File(wallpaperItem.getFilePath());
                        if (BitmapUtils.isImageFile(wallpaperFile)) {
                            final String loadTaskKey = LoadTaskKeys.buildLoadTaskKey(wallpaperItem, ImageType.THUMBNAIL);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showImage(loadTaskKey, wallpaperItem.getFilePath(), placeholder, null, desireWidth, desireHeight, imageView);
                                }
                            });
                        } else {
                            long startTime = System.currentTimeMillis();
                            final ZipFile zipFile = new ZipFile(wallpaperFile);
                            String entryName = getZipEntryName(zipFile, ImageType.THUMBNAIL, true);
                            // loadBitmapFromZip gets both target dimensions here, whereas the
                            // theme thumbnail path scales by width only; the elapsed milliseconds
                            // are logged for debugging.
                            final Bitmap cacheBitmap = BitmapUtils.loadBitmapFromZip(zipFile, entryName, desireWidth, desireHeight);
                            zipFile.close();
                            long endTime = System.currentTimeMillis();
                            logDebug(logTag, "Load a wallpaper thumbnail: cost ----> " + (endTime - startTime));
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setImageBitmap(cacheBitmap);
                                }
                            });
                            // The wallpaper thumbnail is cached the same way as the theme
                            // thumbnail: a JPEG file, a persisted path, then a memory entry.
                            String savePath = saveBitmapToCache("thumbnail_" + wallpaperItem.getTitle(), cacheBitmap);
                            wallpaperItem.setThumbnailPath(savePath);
                            WallpaperDaoImpl.getInstance(context).update2(wallpaperItem);

                            String memoryCacheKey = LocalImageLoader.buildCacheKey(wallpaperItem.getThumbnailPath(), desireWidth, desireHeight);
                            LocalImageLoader.memoryCache.put(memoryCacheKey, cacheBitmap);
                        }
                    } catch (IOException e) {
                        logError(logTag, "LoadThemeItemThumbnailImage Error: " + e.getLocalizedMessage());
                    }
                }
            });
        }
    }

    @Override
    public void loadArtistThumbnail(ArtistItem artist, int placeholder, final int desireWidth, final int desireHeight, final ImageView imageView) {
        // The loader shows previews here: the first preview of a theme, or the full wallpaper
        // image of a wallpaper; any other item type is ignored.
        if (artist instanceof ThemeItem) {
            loadThemePreviewImage((ThemeItem) artist, placeholder, desireWidth, desireHeight, imageView);
        } else if (artist instanceof WallpaperItem) {
            loadWallpaperPreview((WallpaperItem) artist, placeholder, desireWidth, desireHeight, imageView);
        }
    }

    /**
     * Load Theme Item image, will be load the first image
     */
    private void loadThemePreviewImage(final ThemeItem themeItem, final int placeholder,
                                       final int desireWidth, final int desireHeight, final ImageView imageView) {
        // For an applied theme, the loader only logs an error and leaves the view unchanged.
        if (themeItem.isApplied()) {
            logError(logTag, "loadThemeItemPreview: Applied: Please Impl");
        } else {
            final String path = themeItem.getFilePath();
            LocalImageLoader.submitNamedTask(LoadTaskKeys.buildLoadTaskKey(themeItem, ImageType.PREVIEW), new Runnable() {
                @Override
                public void run() {
                    try {
                        final ZipFile zipFile = new ZipFile(path);
                        // Takes the first preview-folder entry in archive order, with locale
                        // fallback; the decoded bitmap is shown but not cached, so every call
                        // decodes again.
                        ZipEntry index = zipFile.getEntry(findEntryName(zipFile, 0, ImageType.PREVIEW, true));
                        InputStream indexStream = zipFile.getInputStream(index);
                        final Bitmap cacheBitmap = BitmapUtils.decodeBitmapExact(indexStream, desireWidth, desireHeight);
                        zipFile.close();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(cacheBitmap);
                            }
                        });
                    } catch (IOException e) {
                        logError(logTag, "loadPreviewImage thread: Error: " + e.getLocalizedMessage());
                    }
                }
            });
        }
    }

    private void loadWallpaperPreview(final WallpaperItem wallpaperItem,
                                      final int placeholder, final int desireWidth,
                                      final int desireHeight, final ImageView imageView) {
        // No cache is checked, so each call opens the file and decodes the image again.
        final String loadTaskKey = LoadTaskKeys.buildLoadTaskKey(wallpaperItem, ImageType.PREVIEW);
        LocalImageLoader.submitNamedTask(loadTaskKey, new Runnable() {
            @Override
            public void run() {
                try {
                    File wallpaperFile = new File(wallpaperItem.getFilePath());
                    if (BitmapUtils.isImageFile(wallpaperFile)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showImage(loadTaskKey, wallpaperItem.getFilePath(), placeholder, null, desireWidth, desireHeight, imageView);
                            }
                        });
                    } else {
                        final ZipFile zipFile = new ZipFile(wallpaperFile);
                        // Uses the WALLPAPER entry (wallpaper/wallpaper...) rather than the
                        // thumbnail.
                        String entryName = getZipEntryName(zipFile, ImageType.WALLPAPER, true);
                        InputStream inputStream = zipFile.getInputStream(zipFile.getEntry(entryName));
                        final Bitmap cacheBitmap = BitmapUtils.decodeBitmapExact(inputStream, desireWidth, desireHeight);
                        zipFile.close();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(cacheBitmap);
                            }
                        });
                    }
                } catch (IOException e) {
                    logError(logTag, "LoadThemeItemThumbnailImage Error: " + e.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void loadThemeImage(final ThemeItem themeItem, final int placeholder,
                               final int index, final int desireWidth, final int desireHeight,
                               final ImageView imageView) {

        final String path = themeItem.getFilePath();
        // A one-element array lets the runnable extend the captured path. Items without a file
        // path fall back to the applied theme folder.
        final String[] pathHolder = {(path == null || "".equals(path)) ? cacheDir : path};
        LocalImageLoader.submitNamedTask(LoadTaskKeys.buildLoadTaskKey(themeItem, ImageType.PREVIEW), new Runnable() {
            @Override
            public void run() {
                try {
                    final ZipFile zipFile;
                    File file = new File(pathHolder[0]);
                    if (file.isDirectory()) {
                        // When the path is a folder, the text before the first "/" of
                        // previews[index] names an archive inside it: for "a/b.png", the loader
                        // opens <folder>/a and then looks up the entry "a/b.png".
                        pathHolder[0] += (File.separator + themeItem.getPreviews().get(index).split("/")[0]);
                        zipFile = new ZipFile(pathHolder[0]);
                    } else {
                        zipFile = new ZipFile(file);
                    }
                    ZipEntry indexEntry = zipFile.getEntry(findListEntryName(zipFile, themeItem.getPreviews(), index, ImageType.PREVIEW, true));
                    InputStream indexStream = zipFile.getInputStream(indexEntry);
                    final Bitmap cacheBitmap = BitmapUtils.decodeBitmapExact(indexStream, desireWidth, desireHeight);
                    zipFile.close();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(cacheBitmap);
                        }
                    });
                } catch (IOException e) {
                    logError(logTag, "loadPreviewImage thread: Error: " + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Writes <external cache dir>/<prefix>_<random UUID>.jpg, so each call creates a new file even
     * for the same item. The bitmap is compressed as JPEG at quality 100 into memory and then
     * written out; the method returns null if creating or writing the file fails.
     */
    private String saveBitmapToCache(String filePrefix, Bitmap cacheBitmap) {
        String cacheThumbnail = context.getExternalCacheDir() + File.separator + filePrefix + "_" + UUID.randomUUID().toString() + ".jpg";
        File thumbnail = new File(cacheThumbnail);
        try {
            thumbnail.createNewFile();
            FileOutputStream outputStream;
            try {
                outputStream = new FileOutputStream(thumbnail);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                cacheBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] bytes = baos.toByteArray();
                outputStream.write(bytes);
                outputStream.close();
            } catch (FileNotFoundException e) {
                logError(logTag, e.getLocalizedMessage());
                cacheThumbnail = null;
            }
        } catch (IOException e) {
            logError(logTag, e.getLocalizedMessage());
            cacheThumbnail = null;
        }
        return cacheThumbnail;
    }

    /**
     * Does nothing for a null or empty path. The view's Context is cast to Activity, and any
     * failure, including a failed cast, is caught and logged.
     */
    private void showImage(String key, String path, int placeholder, Bitmap.Config decodeConfig, int desireWidth, int desireHeight, ImageView imageView) {
        if (!TextUtils.isEmpty(path)) {
            File imageFile = new File(path);
            logDebug(logTag, "loadImage: File : " + imageFile);
            try {
                // Files under the current theme folder are loaded with Glide's disk cache
                // disabled, so each load reads the file as it is now; other files use Glide's
                // default caching.
                if (path.startsWith(ThemeFolders.getCurrentThemeFile(context))) {
                    Glide.with((Activity) imageView.getContext()).load(imageFile).placeholder(placeholder).error(placeholder).dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
                } else {
                    Glide.with((Activity) imageView.getContext()).load(imageFile).placeholder(placeholder).error(placeholder).dontAnimate().into(imageView);
                }
            } catch (Exception e) {
                logError(logTag, "loadimage fail");
            }
        }
    }


    /**
     * Tasks submitted this way are not recorded in pendingTasks, so neither cancelTask nor
     * cancelAllTasks can reach them.
     */
    public static void submitTask(Runnable task) {
        if (null != task && !executor.isShutdown()) {
            executor.submit(task);
        }
    }

    /**
     * After the executor has shut down, the task is dropped without being run or recorded.
     */
    public static void submitNamedTask(String taskName, Runnable task) {
        if (null != task && !executor.isShutdown()) {
            Future<?> taskFuture = executor.submit(task);
            pendingTasks.put(taskName, taskFuture);
        }
    }

    /**
     * Cancels unfinished tasks with interruption and then clears the map, so finished futures are
     * dropped as well.
     */
    public static void cancelAllTasks() {
        Collection<Future<?>> futures = pendingTasks.values();
        if (null != futures && !futures.isEmpty()) {
            for (Future<?> task : futures) {
                if (!task.isDone()) {
                    task.cancel(true);
                }
            }
        }
        pendingTasks.clear();
    }

    /**
     * The key is removed even when its task has already finished or was never recorded.
     */
    public static void cancelTask(String loadTaskKey) {
        Future<?> future = pendingTasks.get(loadTaskKey);
        if (null != future && !future.isDone()) {
            logDebug(logTag, "Cancel Task: " + loadTaskKey);
            future.cancel(true);
        }
        pendingTasks.remove(loadTaskKey);
    }

    /**
     * The builder capacity is only an initial size: "#W" plus "#H" and two numbers can exceed 12
     * characters, and the builder grows as needed. A null loadUrl throws NullPointerException at
     * the length call.
     */
    public static String buildCacheKey(String loadUrl, int desireWidth, int desireHeight) {
        StringBuilder keyBuilder = new StringBuilder(loadUrl.length() + 12);
        return keyBuilder.append("#W").append(desireWidth).append("#H").append(desireHeight).append(loadUrl).toString();
    }

    /**
     * Returns null when no bitmap is cached under the key, which sends the callers on to their
     * disk or decode steps.
     */
    private static Bitmap getCachedBitmap(String memoryCacheKey) {
        return LocalImageLoader.memoryCache.getBitmap(memoryCacheKey);
    }
}
