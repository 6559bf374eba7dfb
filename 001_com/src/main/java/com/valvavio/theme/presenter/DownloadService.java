/*
 * Tracks theme downloads run by the system DownloadManager, keeping one map from download id to
 * source URL and another from id to the listener that is told of progress. startDownload reuses a
 * tracked id that is still pending or running; otherwise it enqueues a new request, records it and
 * registers a content observer on the downloads provider. Changes reported to that observer are
 * looked up with queryStatus and forwarded to the id's listener. After each change the observer is
 * unregistered if no download is tracked. One shared instance is built from the first caller's
 * context.
 */
package com.valvavio.theme.presenter;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.valvavio.theme.model.ThemeItem;
import com.valvavio.theme.model.ThemeManager.ThemeOperationListener;
import com.valvavio.theme.util.Logger;
import com.valvavio.theme.util.Logger.LogTag;
import com.valvavio.theme.util.ThemeFolders;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DownloadService {
    private final static LogTag log = new LogTag(DownloadService.class
            .getSimpleName());
    /**
     * Registered with descendants, so per-download URIs that end in an id also arrive.
     */
    private static Uri myDownloadsUri = Uri.parse("content://downloads/my_downloads");
    private Context appContext;
    /**
     * Static but set by the constructor, so it holds the theme folder of the context that created
     * the single instance.
     */
    private static String themeDir;
    /**
     * Only trackDownload adds entries here, and it keeps at most one id per URL.
     */
    private HashMap<Long, String> downloadUrls;
    private HashMap<Long, ThemeOperationListener> listeners;
    private DownloadManager downloadManager;
    private static DownloadService instance = null;

    private DownloadService(Context context) {
        this.downloadUrls = new HashMap<Long, String>();
        this.listeners = new HashMap<Long, ThemeOperationListener>();
        // Only the application context is kept, so the long-lived instance holds no Activity.
        this.appContext = context.getApplicationContext();
        this.downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        themeDir = ThemeFolders.getThemeFolder(context);
    }

    /**
     * Later calls ignore their context argument and return the first instance.
     */
    public static DownloadService getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadService.class) {
                if (instance == null) {
                    instance = new DownloadService(context);
                }
            }
        }
        return instance;
    }

    /**
     * A URL already tracked under another id loses that id: with URL U tracked as 5,
     * trackDownload(9, U) leaves only 9 mapped to U.
     */
    public void trackDownload(Long id, String url) {
        if (downloadUrls.containsValue(url)) {
            long oldId = findIdByUrl(url);
            downloadUrls.remove(oldId);
        }
        downloadUrls.put(id, url);
    }

    public String forgetDownload(long id) {
        return removeDownload(id, false);
    }

    /**
     * With deleteFile the entry is also removed from DownloadManager. Either way the listener is
     * dropped, and the tracked URL is returned, or null if the id was not tracked.
     */
    public String removeDownload(long id, boolean deleteFile) {
        if (deleteFile) {
            this.downloadManager.remove(id);
        }
        removeListener(id);
        return downloadUrls.remove(id);
    }

    /**
     * Scans the entries and returns the first id mapped to the URL, or -1 when the URL is not
     * tracked.
     */
    private long findIdByUrl(String url) {
        long id = -1L;
        if (downloadUrls.containsValue(url)) {
            Iterator<Map.Entry<Long, String>> it = downloadUrls.entrySet()
                    .iterator();
            while (it.hasNext()) {
                Map.Entry<Long, String> entry = it.next();
                if (entry.getValue().equals(url)) {
                    id = entry.getKey();
                    break;
                }
            }
        }
        return id;
    }

    /**
     * Binds the listener only if a download is already tracked for the item's file path, replacing
     * any earlier listener for that id, and returns the id or -1.
     */
    public long attachListener(ThemeItem item, ThemeOperationListener listener) {
        String url = item.getFilePath();
        long id = this.findIdByUrl(url);
        if (id != -1L) {
            this.listeners.put(id, listener);
        }
        return id;
    }

    public long detachListener(ThemeItem item) {
        String url = item.getFilePath();
        long id = findIdByUrl(url);
        if (id != -1L) {
            removeListener(id);
        }
        return id;
    }

    private void removeListener(long id) {
        listeners.remove(id);
    }

    /**
     * Destination used by startDownload: theme id abc gives themeDir/abc.lwt.
     */
    public String getLocalFilePath(ThemeItem themeItem) {
        return themeDir + File.separator + themeItem.getThemeId()
                + ".lwt";
    }

    public long startDownload(ThemeItem item,
                              ThemeOperationListener listener) {
        String url = item.getFilePath();
        long id = this.findIdByUrl(url);
        // A tracked download that is pending or running is reused with the new listener, and a
        // paused one returns its id without a listener. Any other status, including status 0 when
        // no row exists, falls through to a new enqueue.
        if (id != -1L) {
            new DownloadManager.Query().setFilterById(id);
            int[] progress = queryStatus(id);
            if (progress[2] == DownloadManager.STATUS_PENDING || progress[2] == DownloadManager.STATUS_RUNNING) {
                listener.onThemeDeleted(id);
                this.listeners.put(id, listener);
                return id;
            } else if (progress[2] == DownloadManager.STATUS_PAUSED) {
                return id;
            }
        }

        final String storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // The request is enqueued only when this call, given the storage permission, returns true;
        // otherwise the id from the lookup above, or -1, is returned.
        if (com.example.captain_miao.grantap.b.b_2.a(appContext, storagePermission)) {
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle(item.getTitle());
            request.setDescription(item.getDescription());
            // The notification stays shown after completion, and the file is written to
            // getLocalFilePath(item) with a custom MIME type.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            Uri destUri = Uri.fromFile(new File(getLocalFilePath(item)));
            request.setDestinationUri(destUri);
            request.setMimeType("application/com.valvavio.launcher.lwt");
            id = downloadManager.enqueue(request);
            // The listener and the URL are stored under the new id so that onDownloadChanged can
            // find them once the observer reports changes.
            this.listeners.put(id, listener);
            listener.onThemeDeleted(id);
            trackDownload(Long.valueOf(id), url);
            registerObserver(appContext);
        }

        return id;
    }

    /**
     * A URL that is not tracked counts as idle; a tracked one is idle only once its download
     * reports STATUS_SUCCESSFUL.
     */
    public boolean isIdle(ThemeItem themeItem) {
        if (downloadUrls.containsValue(themeItem.getFilePath())) {
            int[] qr = queryProgress(themeItem.getFilePath());
            return qr[2] == DownloadManager.STATUS_SUCCESSFUL;
        }
        return true;
    }

    /**
     * Change callbacks are delivered on the main thread through this handler.
     */
    private ContentObserver downloadObserver = new ContentObserver(new Handler(
            Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            Logger.logDebug(log, "Uri: " + uri);
            // The last segment of a per-download URI is its id; a non-numeric segment, such as the
            // one in the base my_downloads URI, is ignored.
            String idStr = uri.getLastPathSegment();
            try {
                long id = Long.parseLong(idStr);
                onDownloadChanged(id);
            } catch (NumberFormatException e) {

            }
        }

    };

    private void onDownloadChanged(long id) {
        ThemeOperationListener listener = this.listeners.get(id);
        int[] progress = queryStatus(id);
        Logger.logDebug(log,
                "mListeners.size: " + this.listeners.size()
                        + ", mDownloads.size:" + this.downloadUrls.size()
                        + ", status:" + progress[2]);
        // With a listener, progress is reported as (total, downloaded, status): 300 of 1000 bytes
        // gives onProgress(1000, 300, status), and success also calls onThemeApplied. Without one,
        // a tracked download that is paused or failed is removed together with its DownloadManager
        // entry.
        if (listener != null) {
            listener.onProgress(progress[1], progress[0], progress[2]);
            if (progress[2] == DownloadManager.STATUS_SUCCESSFUL) {
                listener.onThemeApplied(id);
            }
        } else {
            if (downloadUrls.containsKey(id)) {
                if (progress[2] == DownloadManager.STATUS_PAUSED || progress[2] == DownloadManager.STATUS_FAILED) {
                    removeDownload(id, true);
                }

            }
        }

        // Runs after every change, but unregisters only once downloadUrls is empty.
        unregisterObserver(appContext);
    }

    public int[] queryProgress(String url) {
        long id = findIdByUrl(url);
        return queryStatus(id);
    }

    // Returns {bytes downloaded so far, total bytes, status}.
    public int[] queryStatus(long id) {
        // Defaults apply when no row matches: 0 of 100 bytes and status 0, which equals no
        // DownloadManager status constant.
        int[] progress = new int[]{0, 100, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        Cursor cur = null;
        try {
            cur = downloadManager.query(query);
            if (cur != null && cur.moveToFirst()) {
                progress[0] = cur
                        .getInt(cur
                                .getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                progress[1] = cur.getInt(cur
                        .getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                progress[2] = cur.getInt(cur
                        .getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            // The cursor is closed even when a column lookup throws.
            if (cur != null) {
                cur.close();
            }
        }
        return progress;
    }

    private void registerObserver(Context context) {
        Logger.logDebug(log, "registerContentObserver");
        context.getContentResolver().registerContentObserver(myDownloadsUri,
                true, downloadObserver);
    }

    private void unregisterObserver(Context context) {
        if (context != null && this.downloadUrls.isEmpty()) {
            Logger.logDebug(log, "unRegisterContentObserver");
            context.getContentResolver().unregisterContentObserver(
                    downloadObserver);
        }
    }

    /**
     * Opens the system downloads list when a download notification is clicked; other actions are
     * only logged.
     */
    public static class DownloadServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.logDebug(log, "DownloadService Receiver action:"
                    + action);
            if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
                Intent viewDownloads = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                // Needed because a receiver's context is not an Activity.
                viewDownloads.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(viewDownloads);
            }
        }
    }

}
