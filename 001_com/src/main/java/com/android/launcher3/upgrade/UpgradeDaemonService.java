/*
 * Downloads an update APK with the system DownloadManager and hands the result to the installer or
 * to saved upgrade state. onCreate registers the receiver; each start command carrying a url extra
 * enqueues a download, keeps its id in mId and restarts a poller that queries progress every three
 * seconds. On a download-complete broadcast the receiver either stores the file's URI and the
 * install flag in UpgradeUtils when auto-download is set, or opens the package installer for a
 * non-null URI, and then stops the service. onDestroy unregisters the receiver and shuts the
 * poller down.
 */
package com.android.launcher3.upgrade;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.valvavio.launcher.model.external.Logger;

import java.io.FileNotFoundException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class UpgradeDaemonService extends Service implements ComponentCallbacks2 {
    private final Logger.LogTag TAG = new Logger.LogTag("UDS");
    Context mContext;
    DownloadManager mDownloadManager;
    /**
     * Id of the most recent enqueued download; the receiver and the poller both read it, so a
     * newer start replaces the download they follow.
     */
    long mId;

    ScheduledExecutorService scheduledExecutorService;

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent broadcastintent) {
            if (broadcastintent != null) {
                Logger.log(TAG, "UpgradeDaemonService" + broadcastintent.getAction());
                // Of the actions in the filter only completion is handled, and it relies on
                // mDownloadManager and mId having been set by onStartCommand.
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(broadcastintent.getAction())) {
                        Logger.log(TAG, "download complete");
                    try {
                        // If the downloaded file cannot be opened this throws
                        // FileNotFoundException, which skips both branches below and clears the
                        // install flag.
                        mDownloadManager.openDownloadedFile(mId);
                        Uri uri = mDownloadManager.getUriForDownloadedFile(mId);
                        // In auto-download mode the URI is saved through UpgradeUtils and the
                        // install flag set instead of opening the installer now.
                        if(UpgradeUtils.mAutoDownload){
                            UpgradeUtils.setInstallUrl(uri);
                            UpgradeUtils.setInstall(true);
                        }else{
                            if (uri != null) {
                                InstallThread thread = new InstallThread(uri);
                                thread.run();
                            }
                        }
                    } catch (FileNotFoundException e) {
                        UpgradeUtils.setInstall(false);
                        Logger.log(TAG, "   " + e.getMessage());
                    }
                    // Reached on success and on FileNotFoundException alike, so the service stops
                    // after any completion broadcast.
                    stopSelf();
                }
            }
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log(TAG, "onCreate");
        mContext = this;
        mLocalBinder = new LocalBinder();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log(TAG, "onStartCommand START_FLAG_REDELIVERY");

        // With START_STICKY the system may restart the service with a null intent, which this
        // check passes over without enqueuing anything.
        if (intent != null && intent.getExtras() != null) {
            String url = intent.getExtras().getString("url");
            if (url != null) {
                mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(intent.getExtras().getString("url")));
                request.setTitle("downloading");
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                request.setDescription("update apk");
                // Saves the file as update/launcher under the app's external files directory;
                // mContext is set in onCreate, which runs before any start command.
                request.setDestinationInExternalFilesDir(mContext, "update", "launcher");
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                request.setMimeType("application/vnd.android.package-archive");

                mId = mDownloadManager.enqueue(request);
                schedule();
                Logger.log(TAG, "start a new download " + mId);
            }
        }
        return Service.START_STICKY;
    }

    /**
     * Returns {bytes so far, total bytes, status} for one download, read from the first row of a
     * DownloadManager query. With no matching row the defaults {-1, -1, 0} come back, and 0 equals
     * no DownloadManager STATUS_ constant, so a caller comparing the status sees no match. The
     * cursor is closed in finally even when a column lookup throws.
     */
    public int[] getBytesAndStatus(long downloadId) {
        int[] bytesAndStatus = new int[]{-1, -1, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = mDownloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return bytesAndStatus;
    }


    /**
     * Shutting down any earlier executor first keeps repeated start commands from leaving several
     * pollers running.
     */
    private void schedule() {
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
        }
        scheduledExecutorService = Executors.newScheduledThreadPool(3);
        Runnable command = new Runnable() {
            @Override
            public void run() {
                int[] bytesAndStatus = getBytesAndStatus(mId);

                if (bytesAndStatus[2] == DownloadManager.STATUS_SUCCESSFUL) {
                    float t = bytesAndStatus[0] / bytesAndStatus[1];
                    Logger.log(TAG, ".........................." + t);
                }
            }
        };
        // Runs at once, then every 3 seconds at a fixed rate until shutdownNow in a later schedule
        // call or in onDestroy.
        scheduledExecutorService.scheduleAtFixedRate(command, 0, 3, TimeUnit.SECONDS);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.log(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        Logger.log(TAG, "onRebind");
        super.onRebind(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Logger.log(TAG, "onStart");
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(mBroadcastReceiver);
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
        }
        Logger.log(TAG, "onDestroy");
    }

    @Override
    public void onTrimMemory(int level) {
        Logger.log(TAG, "onTrimMemory " + level);
        super.onTrimMemory(level);
    }

    /**
     * Created in onCreate and returned from every onBind, so in-process clients reach this service
     * instance through getService.
     */
    LocalBinder mLocalBinder;

    public class LocalBinder extends Binder {
        public UpgradeDaemonService getService() {
            return UpgradeDaemonService.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Logger.log(TAG, "onbind");
        return mLocalBinder;
    }


    /**
     * Builds an ACTION_VIEW intent for the APK's URI with the package-archive MIME type so the
     * system installer can open it.
     */
    class InstallThread extends Thread {
        Uri mUri;

        public InstallThread(Uri uri) {
            mUri = uri;
        }

        @Override
        public void run() {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is required because the activity is started from a service context rather
            // than from an activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(mUri, "application/vnd.android.package-archive");
            mContext.startActivity(i);
        }
    }

}
