/*
 * Implements the theme manager as one shared object that combines the local theme and wallpaper
 * DAOs, the online model for remote theme pages, an image loader router for pictures, and DataSync
 * for scans and change notifications. Construction creates the theme folders and wires these
 * collaborators. It then either loads initial data, when theme resources still need extraction, or
 * schedules wallpaper and theme scans. Lookups and imports resolve URIs, files and downloads to
 * stored ThemeItems, parsing and inserting them when the database has no match. Applying runs as a
 * task submitted to LocalImageLoader, and while it runs the applying flag makes isArtistSaved
 * report false for non-wallpaper items.
 */
package com.valvavio.theme.model.image;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.valvavio.theme.AppResources;
import com.valvavio.theme.model.ArtistItem;
import com.valvavio.theme.model.ImageLoader2;
import com.valvavio.theme.model.ThemeItem;
import com.valvavio.theme.model.ThemeManager;
import com.valvavio.theme.model.WallpaperItem;
import com.valvavio.theme.model.dao.ExtendedDao;
import com.valvavio.theme.model.dao.WallpaperDao;
import com.valvavio.theme.model.dao.impl.ThemeDaoImpl;
import com.valvavio.theme.model.dao.impl.WallpaperDaoImpl;
import com.valvavio.theme.model.repository.DataSync;
import com.valvavio.theme.model.repository.DataSyncImpl;
import com.valvavio.theme.presenter.DownloadService;
import com.valvavio.theme.util.Logger;
import com.valvavio.theme.util.Logger.LogTag;
import com.valvavio.theme.util.ThemeFolders;
import com.valvavio.theme.util.ThemeResourceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThemeModelImpl implements ThemeManager {
    private static final LogTag logTag = new LogTag("ThemeModelImpl");
    private static ThemeModelImpl instance = null;
    private List<ThemeItem> themes = new ArrayList<>();
    private List<WallpaperItem> wallpapers = new ArrayList<>();
    private ImageLoader2 imageLoader;
    private DataSync dataNotifier;
    private ExtendedDao<ThemeItem> localThemes;
    private WallpaperDao<WallpaperItem> localWallpapers;
    private Context context;
    private OnlineThemeModel onlineModel;
    /**
     * Written by the apply task and read by isArtistSaved on other threads, hence volatile.
     */
    private volatile boolean applying = false;

    private ThemeModelImpl(Context context) {
        this.context = context;
        ThemeFolders.createThemeFolders(context);
        this.onlineModel = OnlineThemeModel.getInstance(context);
        this.localThemes = ThemeDaoImpl.getInstance(context);
        this.localWallpapers = WallpaperDaoImpl.getInstance(context);
        this.dataNotifier = DataSyncImpl.getInstance(context);
        this.imageLoader = ImageLoaderRouter.getInstance(context, 8 * 1024 * 1024);
        // Exactly one of the two happens: initial data loading, or the same scans that clearCache
        // schedules.
        if (ThemeResourceUtil.needsExtraction(context)) {
            dataNotifier.loadInitData();
        } else {
            clearCache();
        }
    }

    /**
     * There is no locking here: the first caller's context is kept and later arguments are
     * ignored.
     */
    public static ThemeModelImpl getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeModelImpl(context);
        }
        return instance;
    }

    @Override
    public void clearCache() {
        // Nothing is cleared directly; a wallpaper scan and then a theme scan are scheduled on
        // DataSync.
        dataNotifier.scheduleWallpaperScan();
        dataNotifier.scheduleThemeScan();
    }

    // 保存主题资源
    @Override
    public ArtistItem saveArtist(ArtistItem artist) {
        // Returns the best known copy rather than saving anything. The result is a usable stored
        // theme, a freshly parsed download, the stored wallpaper, the argument itself when none of
        // these applies, or null for any other ArtistItem type.
        if (artist instanceof ThemeItem) {
            ThemeItem themeItem = (ThemeItem) artist;
            ThemeItem local = localThemes.findById(themeItem.getThemeId());
            if (local != null) {
                Logger.logDebug(logTag, "Find local item for theme: " + artist + " --> " + local);
                File icon = new File(local.getFilePath());
                // A stored theme counts as usable if its file still exists or it is the default;
                // otherwise its stale record is deleted and the remote item is returned.
                if (icon.exists() || local.isDefault()) {
                    // Use local data
                    artist = local;
                } else {
                    // Delete local
                    localThemes.delete2(local);
                }
            } else {
                try {
                    File downloadedFile = new File(DownloadService.getInstance(context)
                            .getLocalFilePath(themeItem));
                    // The download is parsed only when its file exists and DownloadService reports
                    // the item idle; any exception here is logged and the remote item is returned.
                    if (downloadedFile.exists()
                            && DownloadService.getInstance(context).isIdle(themeItem)) {
                        // 解析主题
                        ThemeParserImpl parser = ThemeParserImpl.getInstance(context);
                        ThemeItem parsedItem = parser.parseTheme(downloadedFile);
                        if (parsedItem != null) {
                            localThemes.insert2(parsedItem);
                            artist = parsedItem;
                        }
                    }
                } catch (Exception e) {
                    Logger.logError(logTag, "Something error : " + e.getLocalizedMessage());
                }
            }
        } else if (artist instanceof WallpaperItem) {
            WallpaperItem themeItem = (WallpaperItem) artist;
            WallpaperItem local = localWallpapers.findById(themeItem.getWallpaperId());
            if (local != null) {
                artist = local;
            }
        } else {
            artist = null;
        }
        return artist;
    }

    @Override
    public ThemeItem getThemeFromUri(Uri uri) {
        ThemeItem themeItem = null;
        String localPath = null;
        Cursor c = null;
        if (uri != null) {
            // Only the content and file schemes yield a path; any other scheme leaves localPath
            // null, and the method returns null.
            if (uri.getScheme().equals("content")) {
                // Get from Downloads
                DownloadManager downloadManager =
                        (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Query query = new DownloadManager.Query();
                try {
                    // The last path segment is read as a DownloadManager id; for example, a URI
                    // ending in /42 queries download 42. A non-numeric segment is logged, and the
                    // fallback below runs.
                    query.setFilterById(Integer.parseInt(uri.getLastPathSegment()));
                    c = downloadManager.query(query);
                    if (c != null && c.moveToFirst()) {
                        localPath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    }
                } catch (NumberFormatException e) {
                    Logger.logError(logTag, e.getMessage());
                } finally {
                    // The cursor is closed in finally before c is reused for the fallback query.
                    if (c != null) {
                        c.close();
                    }
                }
                // Fall back to the _data column to get local path
                if (localPath == null) {
                    try {
                        // The fallback reads the _data column of the downloads provider row whose
                        // mediaprovider_uri equals this URI's string form.
                        c = context.getContentResolver().query(Uri.parse("content://downloads/my_downloads"),
                                                               new String[] {"_data"}, "mediaprovider_uri = ? ",
                                                               new String[] {uri.toString()}, null);
                        if (c != null && c.moveToFirst()) {
                            localPath = c.getString(c.getColumnIndex("_data"));
                        }
                    } catch (Exception e) {
                        Logger.logError(logTag,e.getMessage());
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                }

            } else if (uri.getScheme().equals("file")) {
                localPath = uri.getPath();
            }
            // Get from local path
            if (!TextUtils.isEmpty(localPath)) {
                // Find theme by path
                themeItem = localThemes.findByPath(localPath);
                if (themeItem == null) {
                    // Try parse from file system
                    themeItem = ThemeParserImpl.getInstance(context).parseTheme(new File(localPath));
                    // A successfully parsed file is stored in the theme database before it is
                    // returned.
                    if (themeItem != null) {
                        localThemes.insert2(themeItem);
                    }
                }
            }
        }
        return themeItem;
    }

    @Override
    public boolean importTheme(File lwtFile) {
        // The check is a plain case-sensitive suffix test on the absolute path: theme.lwt and also
        // themelwt pass, while a missing file or THEME.LWT returns false.
        if (!(lwtFile.exists() && lwtFile.getAbsolutePath().endsWith("lwt"))) {
            return false;
        }
        ThemeParserImpl parser = ThemeParserImpl.getInstance(context);
        ThemeItem parsedItem = parser.parseTheme(lwtFile);
        if (parsedItem != null) {
            Logger.logDebug(logTag, "AddArtistItem: " + parsedItem);
            boolean result = localThemes.insert2(parsedItem);
            // Listeners hear about the CREATE only when the insert succeeded, and the insert's
            // result is what the caller receives.
            if (result) {
                dataNotifier.notifyChange(DataSync.DataListener.ChangeType.CREATE, null, parsedItem);
            }
            return result;
        }
        return false;
    }

    // 当前使用的主题
    @Override
    public ArtistItem getCurrentArtist() {
        return localThemes.getCurrent();
    }

    @Override
    public List<ThemeItem> getAllThemes() {
        // Each call reloads from the DAO and replaces the cached list, returning that same list
        // object.
        themes=localThemes.findAll();
        return themes;
    }

    @Override
    public void loadThemes(long requestCount, int pageSize, SortField sortField, SortOrder sortOrder,
                           ThemeLoadListener listener) {
        this.onlineModel.requestThemes(requestCount, pageSize, sortField, sortOrder, listener);
    }

    @Override
    public List<WallpaperItem> getAllWallpapers() {
        wallpapers=localWallpapers.findAll();
        return wallpapers;
    }

    @Override
    public int indexOfTheme(ThemeItem item) {
        return item.getPreviewCount();
    }


    @Override
    public void loadArtistImage(ArtistItem artist, int width, int height,
                                ImageView imageView) {
        // Wallpapers get the wallpaper placeholder; themes and any other artist type get the theme
        // placeholder.
        int placeholder =AppResources.DrawableRes.preload_theme_thumbnail;
        if (artist instanceof WallpaperItem) {
            placeholder = AppResources.DrawableRes.preload_wallpaper_thumbnail;
        }
        imageLoader.loadArtistImage(artist, placeholder, width, height, imageView);
    }

    @Override
    public void loadArtistThumbnail(ArtistItem artist, int width, int height,
                                    ImageView imageView) {
        int placeholder = AppResources.DrawableRes.preload_theme_thumbnail;
        if (artist instanceof WallpaperItem) {
            placeholder = AppResources.DrawableRes.preload_wallpaper_thumbnail;
        }
        imageLoader.loadArtistThumbnail(artist, placeholder, width, height, imageView);
    }

    @Override
    public void loadThemeImage(ThemeItem themeItem, int position, int width, int height, ImageView imageView) {
        int placeholder =AppResources.DrawableRes.preload_theme_thumbnail;
        imageLoader.loadThemeImage(themeItem, placeholder, position, width, height, imageView);
    }

    @Override
    public boolean isArtistSaved(ArtistItem artist) {
        // Wallpapers always count as saved. Any other item counts as saved only while no apply
        // task is running; for example, a theme queried mid-apply gives false.
        return (artist instanceof WallpaperItem) || !this.applying;
    }

    @Override
    public void applyArtist(final ArtistItem artist, final ThemeOperationListener listener) {
        // The work runs as a task submitted to LocalImageLoader, not on the caller's thread;
        // onThemeApplied for the default theme and onFailed are called from that task.
        LocalImageLoader.submitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // The flag is reset in finally, so it also clears after the default-theme
                    // early return or an exception.
                    applying = true;
                    // Artists that are neither themes nor wallpapers pass through without any
                    // listener call.
                    if (artist instanceof ThemeItem) {
                        // The item is marked applied (and the others not) before the current folder
                        // is cleared, so a later extraction failure still leaves it recorded.
                        localThemes.apply((ThemeItem)artist);

                        Logger.logDebug(logTag, "Apply: " + artist.getFilePath());
                        // The folder cleared is the current theme folder plus the package name.
                        // Its contents are removed, but the folder itself stays, because
                        // deleteRecursively keeps the top directory.
                        File currentFolder = new File(ThemeFolders.getCurrentThemeFile(context) + File.separator
                                + context.getPackageName());
                        deleteRecursively(currentFolder);
                        // The built-in theme has nothing to extract: with path DefaultTheme and
                        // the default flag set, the listener gets onThemeApplied(0L) right after
                        // the folder is cleared.
                        if ("DefaultTheme".equals(artist.getFilePath())
                                && artist.isDefault()) {
                            if (listener != null) {
                                listener.onThemeApplied(0L);
                            }
                            return;
                        }
                        ThemeResourceUtil.extractThemePackage((ThemeItem) artist, ThemeFolders
                                .getCurrentThemeFile(context), listener);
                    } else if (artist instanceof WallpaperItem) {
                        ThemeResourceUtil.applyWallpaper(context, (WallpaperItem)artist, listener);
                    }
                } catch (Exception e) {
                    Logger.logError(logTag,"apply theme fail, e:"+ e.getMessage());
                    // Any exception from marking, clearing, extracting or applying a wallpaper
                    // ends here with a generic failure message for the listener.
                    if (listener != null) {
                        listener.onFailed("apply theme fail");
                    }
                } finally {
                    applying = false;
                }
            }
        });
    }

    @Override
    public void deleteArtist(ArtistItem artist) {
        if (artist instanceof ThemeItem) {
            // A theme's file or folder is removed before its database record.
            File artistFile = new File(artist.getFilePath());
            deleteRecursively(artistFile);
            localThemes.delete2((ThemeItem)artist);
        } else if (artist instanceof WallpaperItem) {

        }
    }

    /**
     * Null does nothing, and a plain file is deleted; for a directory, every child is removed
     * depth-first while the directory itself is kept. For example, a dir holding a.txt and
     * sub/b.txt loses b.txt before sub, and a.txt too, but dir remains; a path that listFiles
     * cannot read is left alone.
     */
    private void deleteRecursively(File dir) {
        if (dir != null) {
            if (dir.isFile()) {
                dir.delete();
            } else {
                File[] clist = dir.listFiles();
                if (clist != null) {
                    for (File c : clist) {
                        deleteRecursively(c);
                        // For a file child, this delete repeats the one in the recursive call and
                        // simply returns false.
                        c.delete();
                    }
                }
            }
        }
    }

    @Override
    public void registerListener(DataSync.DataListener listener) {
        Logger.logDebug(logTag,"registerDataChangeListener listener:"+listener);
        // Registration is passed straight to DataSync, which sends change notifications such as
        // the CREATE from importTheme.
        dataNotifier.registerListener(listener);
    }

    @Override
    public void unregisterListener(DataSync.DataListener listener) {
        Logger.logDebug(logTag,"unregisterDataChangeListener listener:"+listener);
        dataNotifier.unregisterListener(listener);
    }

    @Override
    public void loadTheme(String filePath) {
        // Cancels the pending LocalImageLoader task keyed by this file path; nothing is loaded
        // here.
        LocalImageLoader.cancelTask(filePath);
    }
    
    @Override
    public void refresh() {
        // Cancels every LocalImageLoader task rather than reloading any data.
        LocalImageLoader.cancelAllTasks();
    }
}
