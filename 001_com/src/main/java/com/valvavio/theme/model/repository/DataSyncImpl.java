/*
 * Keeps the theme and wallpaper stores in step with files on disk and tells registered listeners
 * what changed. Three paths feed processFile, which parses each new lww, lwt or image file and
 * stores it if its path is not yet known. loadInitData scans the launcher and downloaded theme and
 * wallpaper folders on a new thread, then sends whole-list UPDATE notifications. Timer-scheduled
 * ScanTasks rescan one folder through an AsyncTask and send a CREATE notification per item. A
 * recursive watcher on the download path runs from the first listener registration until the last
 * listener leaves, and handles creations and deletions as they happen.
 */
package com.valvavio.theme.model.repository;

import android.content.Context;
import android.os.AsyncTask;
import android.os.FileObserver;

import com.valvavio.theme.model.ArtistItem;
import com.valvavio.theme.model.ItemParser;
import com.valvavio.theme.model.ThemeItem;
import com.valvavio.theme.model.WallpaperItem;
import com.valvavio.theme.model.dao.ExtendedDao;
import com.valvavio.theme.model.dao.WallpaperDao;
import com.valvavio.theme.model.dao.impl.ThemeDaoImpl;
import com.valvavio.theme.model.dao.impl.WallpaperDaoImpl;
import com.valvavio.theme.model.image.ThemeParserImpl;
import com.valvavio.theme.util.BitmapUtils;
import com.valvavio.theme.util.Logger;
import com.valvavio.theme.util.RecursiveFileObserver;
import com.valvavio.theme.util.ThemeFolders;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataSyncImpl implements DataSync {
    private static Logger.LogTag log = new Logger.LogTag("DataSyncImpl");

    private Context context;
    private ExtendedDao<ThemeItem> themeStore;
    private WallpaperDao<WallpaperItem> wallpaperStore;
    private ItemParser itemParser;

    /**
     * Created by the first getInstance call and kept for the process, so the context passed on
     * that first call is the one used from then on.
     */
    private static DataSyncImpl instance = null;

    /**
     * Copy-on-write, so the notify loops iterate over a snapshot. Listeners can register or
     * unregister from other threads, or from inside a callback, without a
     * ConcurrentModificationException.
     */
    private List<DataListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * One Timer thread runs every ScanTask in schedule order. Each task only starts an AsyncTask,
     * so the Timer thread is held only briefly.
     */
    private Timer timer = new Timer();
    private DirectoryWatcher directoryWatcher;

    /**
     * Re-entry guards for scanWallpapers and scanThemes: a call made while the same scan is
     * already marked as running returns at once.
     */
    private volatile boolean wallpaperScanning = false;
    private volatile boolean themeScanning = false;
    private volatile boolean initialized = false;

    /**
     * Directories being scanned right now. scanDirectory skips a path that is already in the set
     * and removes it when done, including after an exception.
     */
    private Set<String> pathsInProgress = new HashSet<String>();

    private DataSyncImpl(Context context) {
        this.context = context;
        this.itemParser = ThemeParserImpl.getInstance(context);
        this.themeStore = ThemeDaoImpl.getInstance(context);
        this.wallpaperStore = WallpaperDaoImpl.getInstance(context);
    }

    public static DataSyncImpl getInstance(Context context) {
        if (instance == null) {
            instance = new DataSyncImpl(context);
        }
        return instance;
    }

    @Override
    public void loadInitData() {
        // The scans run on a new plain thread so the caller is not blocked. Themes are scanned and
        // announced before wallpapers.
        new Thread() {
            @Override
            public void run() {
                long begin = System.currentTimeMillis();
                Logger.logDebug(log, "LoadInitData Start\t----------------------- ");
                scanThemes();
                scanWallpapers();
                Logger.logDebug(log, "LoadInitData End  \t----------------------- Cost Time: " + (System.currentTimeMillis() - begin));
            }
        }.start();
    }

    @Override
    public void scheduleWallpaperScan() {

        // Timer delays are in milliseconds: the plain wallpaper folder is queued at once and the
        // formatted one 5 ms later.
        timer.schedule(new ScanTask(ThemeFolders.getWallpaperPath(context, false)), 0);
        timer.schedule(new ScanTask(ThemeFolders.getWallpaperPath(context, true)), 5);
    }

    @Override
    public void scheduleThemeScan() {
        timer.schedule(new ScanTask(ThemeFolders.getThemeFolder(context)), 0);
    }

    @Override
    public void registerListener(DataListener callback) {
        // Adding the same callback twice is rejected and only logged. The watcher is created and
        // started only when the list goes from empty to one listener, which pairs with the stop in
        // unregisterListener when the list goes back to empty.
        if (!listeners.contains(callback)) {
            Logger.logDebug(log, "register a new data changed listener : " + callback);
            listeners.add(callback);
            if (listeners.size() == 1) {
                directoryWatcher = new DirectoryWatcher(ThemeFolders.getDownloadPath(this.context));
                Logger.logDebug(log, "------------ Start watching file path: " + ThemeFolders.getDownloadPath(context));
                directoryWatcher.startWatching();
            }
        } else {
            Logger.logError(log, "data changed listener has register : " + callback);
        }
    }

    @Override
    public void unregisterListener(DataListener callback) {
        // remove returns false for a callback that was never registered, and that case is only
        // logged.
        if (listeners.remove(callback)) {
            Logger.logDebug(log, "unregisterDataChangeListener listener : " + callback);
            if (listeners.size() == 0) {
                if (directoryWatcher != null) {
                    directoryWatcher.stopWatching();
                    Logger.logDebug(log, "---------------- Stop watch file path");
                } else {
                    Logger.logError(log, "DataObserver: not register please check you program.: " + directoryWatcher);
                }
            }
        } else {
            Logger.logError(log, "data changed listener not register : " + callback);
        }
    }

    public enum ThemeSource {
        NONE,
        DEFAULT_THEME,
        DEFAULT_WALLPAPER,
        DEFAULT_FORMAT_WALLPAPER,
        DOWNLOAD_THEME,
        DOWNLOAD_WALLPAPER,
        DOWNLOAD_WALLPAPER_FORMAT,
        USER_SET_WALLPAPER,
        USER_SET_THEME,
    }

    public ThemeSource getPathType(String path) {
        // Prefixes are tested in the order shown and the first match wins. A path under both the
        // launcher themes folder and a later folder is therefore DEFAULT_THEME, and a path that
        // matches none gives NONE.
        return path.startsWith(ThemeFolders.getLauncherThemesFolder())
                ? ThemeSource.DEFAULT_THEME :
                path.startsWith(ThemeFolders.getLauncherWallpaperFolder())
                        ? ThemeSource.DEFAULT_WALLPAPER :
                        path.startsWith(ThemeFolders.getLauncherWallpaperPath(true))
                                ? ThemeSource.DEFAULT_FORMAT_WALLPAPER :
                                path.startsWith(ThemeFolders.getThemeFolder(context))
                                        ? ThemeSource.DOWNLOAD_THEME :
                                        path.startsWith(ThemeFolders.getWallpaperFolder(context))
                                                ? ThemeSource.DOWNLOAD_WALLPAPER :
                                                path.startsWith(ThemeFolders.getWallpaperPath(context, true))
                                                        ? ThemeSource.DOWNLOAD_WALLPAPER_FORMAT :
                                                        path.startsWith(ThemeFolders.getCurrentThemeFile(context))
                                                                ? ThemeSource.USER_SET_THEME :
                                                                path.startsWith(ThemeFolders.getWallpaperDirectory(context))
                                                                        ? ThemeSource.USER_SET_WALLPAPER :
                                                                        ThemeSource.NONE
                ;
    }

    private void scanPath(String path) {
        scanDirectory(path, true);
    }

    /**
     * Only the directory's direct children are processed, since listFiles does not recurse.
     * listFiles returns null for a missing path or a non-directory, which leaves nothing to do.
     * Because the method is synchronized on this instance, only one directory scan runs at a time
     * across all threads.
     */
    private synchronized void scanDirectory(String path, boolean emitNotification) {
        if (pathsInProgress.contains(path)) {
            return;
        }
        pathsInProgress.add(path);
        try {
            final File dir = new File(path);
            if (dir != null) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // An exception from one file ends the loop for the rest of this directory;
                        // the catch below only prints it.
                        processFile(file, emitNotification);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The removal sits after the try, so an exception does not leave the path marked and block
        // later scans of it.
        pathsInProgress.remove(path);
    }

    private void processFile(File file, boolean emitNotification) {
        // Files are sorted by name ending with no dot check, so any name ending in lww is a
        // wallpaper package and any ending in lwt is a theme. Other files count only when
        // BitmapUtils accepts them as images. A path already found in its store is skipped, so
        // rescans and repeated watcher events do not insert twice. A notification goes out only
        // when insert2 reports success and emitNotification is set.
        String path = file.getAbsolutePath();
        if (path.endsWith("lww")) {
            WallpaperItem wallpaperItem = wallpaperStore.findByPath(path);
            if (wallpaperItem == null) {
                wallpaperItem = itemParser.parseWallpaper(file);
                if (wallpaperItem != null && wallpaperStore.insert2(wallpaperItem)) {
                    if (emitNotification) {
                        notifyChange(DataListener.ChangeType.CREATE, getPathType(path), wallpaperItem);
                    }
                }
            }
        } else if (path.endsWith("lwt")) {
            ThemeItem themeItem = themeStore.findByPath(path);
            if (themeItem == null) {
                themeItem = itemParser.parseTheme(file);
                if (themeItem != null) {
                    if (themeStore.insert2(themeItem)) {
                        if (emitNotification) {
                            Logger.logDebug(log, "Add a theme Item, " + themeItem.getLocalizedTitle());
                            notifyChange(DataListener.ChangeType.CREATE, getPathType(path), themeItem);
                        }
                    }
                } else
                    Logger.logError(log, "parse theme fail, file:" + file.getAbsolutePath());
            }
        } else if (BitmapUtils.isImageFile(file)) {
            WallpaperItem wallpaperItem = wallpaperStore.findByPath(path);
            if (wallpaperItem == null) {
                wallpaperItem = itemParser.parseWallpaper(file);
                if (wallpaperItem != null && wallpaperStore.insert2(wallpaperItem)) {
                    if (emitNotification) {
                        notifyChange(DataListener.ChangeType.CREATE, getPathType(path), wallpaperItem);
                    }
                }
            }
        } else {
            Logger.logDebug(log, "Unknown file type: " + path);
        }
    }

    private synchronized void scanWallpapers() {
        if (wallpaperScanning) {
            return;
        }
        wallpaperScanning = true;
        // Scans the launcher formatted and plain wallpaper folders, then the downloaded plain and
        // formatted ones. Per-item notifications are off, and one list update follows.
        String[] paths = {
                ThemeFolders.getLauncherWallpaperPath(true),
                ThemeFolders.getLauncherWallpaperPath(false),
                ThemeFolders.getWallpaperPath(context, false),
                ThemeFolders.getWallpaperPath(context, true)
        };
        for (String path : paths) {
            scanDirectory(path, false);
        }
        notifyListeners(ThemeSource.DEFAULT_WALLPAPER);
        wallpaperScanning = false;
    }

    private synchronized void scanThemes() {
        if (themeScanning) {
            return;
        }
        themeScanning = true;
        String[] paths = {
                ThemeFolders.getLauncherThemesFolder(),
                ThemeFolders.getThemeFolder(context)
        };
        for (String path : paths) {
            scanDirectory(path, false);
        }
        // normalizeDefault runs after both theme folders are stored and before the notification,
        // so listeners receive the list as it stands after that call.
        rectifyModels();
        notifyListeners(ThemeSource.DEFAULT_THEME);
        themeScanning = false;
    }

    private void rectifyModels() {
        themeStore.normalizeDefault();
    }

    private void notifyListeners(ThemeSource sourceType) {
        // Each listener gets a freshly fetched findAll list, and an empty list sends nothing.
        // Source types other than the two default ones are ignored.
        switch (sourceType) {
            case DEFAULT_THEME:
                for (DataListener listener : listeners) {
                    List<ArtistItem> themeItems = (List) themeStore.findAll();
                    Logger.logDebug(log, "notifyDataChanged: Theme: " + themeItems.size());
                    if (themeItems != null && themeItems.size() > 0) {
                        listener.onItemsChanged(DataListener.ChangeType.UPDATE, themeItems);
                    }
                }
                break;
            case DEFAULT_WALLPAPER:
                for (DataListener listener : listeners) {
                    List<ArtistItem> wallpaperItems = (List) wallpaperStore.findAll();
                    Logger.logDebug(log, "notifyDataChanged: Wallpaper: " + wallpaperItems.size());
                    if (wallpaperItems != null && wallpaperItems.size() > 0) {
                        listener.onItemsChanged(DataListener.ChangeType.UPDATE, wallpaperItems);
                    }
                }
                break;
        }
    }

    @Override
    public void notifyChange(DataListener.ChangeType changeType, ThemeSource type, ArtistItem artistItem) {
        // Each listener is called in turn on the current thread, so a slow callback delays the
        // rest and the scan or watcher event that triggered it.
        for (DataListener listener : listeners) {
            Logger.logDebug(log, "notifyDataChanged : " + artistItem + " listener: " + listener);
            listener.onItemChanged(changeType, artistItem);
        }
    }

    class ScanTask extends TimerTask {
        private String path;

        public ScanTask(String path) {
            this.path = path;
        }

        @Override
        public void run() {
            // Hands the path to an AsyncTask, so the scan with per-item notifications runs off the
            // Timer thread.
            new ScanAsyncTask().execute(path);
        }

        class ScanAsyncTask extends AsyncTask<String, Void, Void> {
            @Override
            protected Void doInBackground(String... paths) {
                for (String path : paths) {
                    scanPath(path);
                }
                return null;
            }
        }
    }

    /**
     * Created in registerListener for the download path and stopped when the last listener
     * unregisters.
     */
    class DirectoryWatcher extends RecursiveFileObserver {

        public DirectoryWatcher(String absolutePath) {
            super(absolutePath);
        }

        @Override
        public void onEvent(int event, String path) {
            // Only events equal to CREATE, CLOSE_WRITE or DELETE are handled. CREATE and
            // CLOSE_WRITE both lead to processFile, so a file that could not be parsed just after
            // creation is tried again once writing finishes. The store lookup in processFile keeps
            // a file that was already inserted from being added twice.
            switch (event) {
                case FileObserver.CREATE:
                    Logger.logDebug(log, "Handler CREATE");
                    dispatchChange(DataListener.ChangeType.CREATE, path);
                    break;
                case FileObserver.CLOSE_WRITE:
                    Logger.logDebug(log, "Handler CLOSE_WRITE");
                    dispatchChange(DataListener.ChangeType.CREATE, path);
                    break;
                case FileObserver.DELETE:
                    Logger.logDebug(log, "Handler DELETE");
                    dispatchChange(DataListener.ChangeType.DELETE, path);
                    break;
                default:
            }
        }

        private void dispatchChange(DataListener.ChangeType changeType, String path) {
            switch (changeType) {
                case CREATE:
                    File file = new File(path);
                    processFile(file, true);
                    break;
                case DELETE:
                    // Themes are looked up first, and wallpapers only if no theme has the path, so
                    // at most one item is deleted and announced. A path found in neither store is
                    // ignored.
                    ThemeItem themeItem = themeStore.findByPath(path);
                    if (themeItem != null) {
                        themeStore.delete2(themeItem);
                        notifyChange(DataListener.ChangeType.DELETE, getPathType(path), themeItem);
                    } else {
                        WallpaperItem wallpaperItem = wallpaperStore.findByPath(path);
                        if (wallpaperItem != null) {
                            wallpaperStore.delete2(wallpaperItem);
                            notifyChange(DataListener.ChangeType.DELETE,
                                    getPathType(path), wallpaperItem);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
