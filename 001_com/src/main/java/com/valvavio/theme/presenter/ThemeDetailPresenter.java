/*
 * Drives a theme detail screen's single action button. For an online theme it starts, tracks and
 * retries a DownloadManager download; for a theme that is not online it applies the theme and
 * restarts the launcher. Progress reaches updateProgress from two sides: the downloadCallback
 * pushes {soFar, total, status} arrays, and the download-complete broadcast imports the file on a
 * worker thread and then posts a fresh status query. downloadStatus is the one piece of state both
 * paths share. onStart and onStop register and unregister the receiver as a pair, so they must
 * alternate.
 */
package com.valvavio.theme.presenter;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.valvavio.launcher.model.external.ExternalConfig;
import com.valvavio.launcher.model.external.ExternalResources;
import com.valvavio.launcher.model.external.ImageHelper;
import com.valvavio.theme.AppResources;
import com.valvavio.theme.model.ArtistItem;
import com.valvavio.theme.model.ThemeItem;
import com.valvavio.theme.model.ThemeManager;
import com.valvavio.theme.model.image.ThemeModelImpl;
import com.valvavio.theme.model.remote.ThemeApi;
import com.valvavio.theme.util.Logger;
import com.valvavio.theme.util.WallpaperHelper;

import java.io.File;

public class ThemeDetailPresenter extends BasePresenter<ThemeView.ThemeDetailView> implements View.OnClickListener {
    private static final Logger.LogTag logger = new Logger.LogTag("ThemeDetailPres");
    private Context context;
    private ThemeManager themeModel;

    /**
     * Last status shown through updateProgress, and -1 until the first report; it lets a repeated
     * STATUS_SUCCESSFUL report be skipped.
     */
    private int downloadStatus = -1;
    private DownloadService downloadService;
    /**
     * Listens for DownloadManager.ACTION_DOWNLOAD_COMPLETE between onStart and onStop. It hands
     * the id to onDownloadComplete on a new thread, which keeps that method's DownloadManager
     * query and file import off the thread onReceive runs on.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is the default when the extra is absent, and the worker then does nothing.
            final long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Logger.logDebug(logger, "Download Complete receiver: " + id);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (id != -1) {
                        onDownloadComplete(id);
                    }
                }
            }).start();
        }
    };

    /**
     * Passed to DownloadService both when a download starts and when updateProgress re-attaches to
     * one in progress, so the current theme's progress and failure reports come back here.
     */
    private ThemeManager.ThemeOperationListener downloadCallback = new ThemeManager.ThemeOperationListener() {
        @Override
        public void onThemeDeleted(long requestId) {
            Logger.logDebug(logger, "Download: onStart");
        }

        @Override
        public void onProgress(long total, long soFar, int status) {
            Logger.logDebug(logger, "Download: onProgress: " + total + " " + soFar + " " + status);
            // {downloaded, total, status}
            int progresses[] = new int[]{(int) soFar, (int) total, status};
            updateProgress(progresses, false);
        }

        @Override
        public void onThemeApplied(long requestId) {
            Logger.logDebug(logger, "onFinish: do nothing:  complete receiver do");
        }

        @Override
        public void onFailed(String errMsg) {
            Logger.logDebug(logger, "onError: " + errMsg);
            // A failure shows a short toast and resets the button to its download label over the
            // empty progress background, ready for another click.
            Toast toast = Toast.makeText(context, ExternalResources.getLocalizedStringByName(context, context.getResources().getString(AppResources.StringRes.download_error, "download_error")), Toast.LENGTH_SHORT);
            toast.show();
            view.showMessage(ExternalResources.getLocalizedString(context, AppResources.StringRes.download, "download"));
            view.showPreview(context.getResources().getDrawable(AppResources.DrawableRes.theme_progressbar_bg));
        }
    };

    public void bindThumbnail(ThemeItem artistItem, int width, int height, int orientation, ImageView imagePreview) {
        themeModel.loadThemeImage(artistItem, width, height, orientation, imagePreview);
    }

    public ThemeItem findTheme(ThemeItem themeId) {
        // The model's result is cast, so it must be a ThemeItem.
        return (ThemeItem) themeModel.saveArtist(themeId);
    }

    public ThemeItem findThemeByUri(Uri uri) {
        // A null uri returns null without asking the model.
        return uri == null ? null : themeModel.getThemeFromUri(uri);
    }


    /**
     * The kept context is used for toasts, resources and registering the receiver; the model and
     * DownloadService come from their getInstance factories with it.
     */
    public ThemeDetailPresenter(Context context, ThemeView.ThemeDetailView view) {
        this.view = view;
        this.context = context;
        this.themeModel = ThemeModelImpl.getInstance(context);
        this.downloadService = DownloadService.getInstance(context);
        attachView(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(downloadReceiver, filter);
    }

    /**
     * Sets the button's first state. An online theme reads its stored download status and attaches
     * downloadCallback so a running download keeps reporting; any other theme shows the apply
     * label.
     */
    public void applyOrDownload() {
        ThemeItem theme = getCurrentTheme();
        if (theme.isOnline()) {
            updateProgress(null, true);

        } else {
            view.showMessage(ExternalResources.getLocalizedString(context, AppResources.StringRes.apply, "apply"));
            view.showPreview(context.getResources().getDrawable(AppResources.DrawableRes.theme_progressbar_bg));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void updateProgress(int progress[], boolean attachListener) {
        // Work is skipped only when both the incoming status and the last shown status are
        // STATUS_SUCCESSFUL, and a null array always passes. Example: with downloadStatus -1, a
        // report {10, 100, STATUS_RUNNING} passes because the statuses differ.
        if (progress == null || progress[2] != downloadStatus || downloadStatus != DownloadManager.STATUS_SUCCESSFUL) {
            ThemeItem theme = (ThemeItem) getView().getArtist();
            if (attachListener) {
                downloadService.attachListener(theme, downloadCallback);
            }
            // A null array means the status is read from DownloadService by the theme's file path
            // instead of taken from a pushed report.
            if (progress == null) {
                progress = downloadService.queryProgress(theme.getFilePath());
            }
            // Stored before the switch, so PAUSED and FAILED, which return early, are remembered
            // too.
            downloadStatus = progress[2];
            Logger.logDebug(logger, "updateProgressByStatus: " + progress[0] + " " + progress[1] + " " + progress[2]);
            switch (downloadStatus) {
                // PENDING sets the bar to zero and then, like RUNNING, goes on to the shared
                // downloading display after the switch.
                case DownloadManager.STATUS_PENDING:
                    view.showMessage(ExternalResources.getStringOr(context, context.getResources().getString(AppResources.StringRes.downloading), "downloading"));
                    view.showPreview(context.getResources().getDrawable(AppResources.DrawableRes.theme_progressbar));
                    view.showProgress(0);
                    break;
                case DownloadManager.STATUS_RUNNING:
                    break;
                // A paused or failed download is re-attached to get its id, that id goes to
                // removeDownload, and the button offers retry.
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_FAILED:
                    long downloadId = downloadService.attachListener(theme, downloadCallback);
                    view.showMessage(context.getResources().getString(AppResources.StringRes.retry));
                    view.showPreview(context.getResources().getDrawable(AppResources.DrawableRes.theme_progressbar_bg));
                    downloadService.removeDownload(downloadId, true);
                    return;
                // Every status not listed, STATUS_SUCCESSFUL included, ends the download display
                // and shows download or apply depending on whether the theme is still online.
                default:
                    if (getCurrentTheme().isOnline())
                        view.showMessage(ExternalResources.getLocalizedString(context, AppResources.StringRes.download, "download"));
                    else
                        view.showMessage(ExternalResources.getLocalizedString(context, AppResources.StringRes.apply, "apply"));
                    view.showPreview(context.getResources().getDrawable(AppResources.DrawableRes.theme_progressbar_bg));
                    return;
            }
            // Reached only for PENDING and RUNNING.
            view.showMessage(ExternalResources.getStringOr(context, context.getResources().getString(AppResources.StringRes.downloading), "downloading"));
            // Example: {512, 2048, RUNNING} gives 512 * 100 / 2048 = 25. The float multiply avoids
            // int overflow on large byte counts. A total of zero gives NaN or infinity, which the
            // cast turns into 0 or Integer.MAX_VALUE.
            int percent = (int) (progress[0] * 100f / progress[1]);
            view.showProgress(percent);
            view.showPreview(context.getResources().getDrawable(AppResources.DrawableRes.theme_progressbar));
        }
    }

    /**
     * The view holds the current item and the presenter keeps no copy, so each call sees whatever
     * the view shows now.
     */
    private ThemeItem getCurrentTheme() {
        return (ThemeItem) view.getArtist();
    }

    /**
     * A theme that is not online is applied at once. An online theme first needs network, and
     * without it only a toast is shown.
     */
    @Override
    public void onClick(View v) {
        final ThemeItem theme = getCurrentTheme();
        if (theme.isOnline()) {
            if (!ThemeApi.isNetworkAvailable(context)) {
                Toast.makeText(context, ExternalResources.getStringOr(context, context.getString(AppResources.StringRes.no_network), "no_network"), Toast.LENGTH_SHORT).show();
            } else {

                com.example.captain_miao.grantap.a_2.a(context).a(ImageHelper.PERMISSION_READ_STORAGE, ImageHelper.PERMISSION_WRITE_STORAGE)
                        .a("request the permission")
                        .a(new com.example.captain_miao.grantap.a.a_2() {
                            @Override
                            public void a() {
                                // A status of zero or below, read by file path, counts as no
                                // download yet and starts one with the bar at zero.
                                // STATUS_SUCCESSFUL applies the theme. Pending, running, paused
                                // and failed leave the screen unchanged.
                                int[] progress = downloadService.queryProgress(theme.getFilePath());
                                int downloadStatus = progress[2];
                                if (downloadStatus <= 0) {
                                    view.showMessage(ExternalResources.getStringOr(context, context.getResources().getString(AppResources.StringRes.downloading), "downloading"));
                                    view.showProgress(0);
                                    view.showPreview(context.getResources().getDrawable(AppResources.DrawableRes.theme_progressbar));
                                    startDownload();
                                } else if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                                    applyTheme();
                                }
                            }

                            @Override
                            public void b() {
                                Toast.makeText(context, ExternalResources.getLocalizedString(context, AppResources.StringRes.permission_theme_denied, "permission_denied"), Toast.LENGTH_SHORT).show();
                            }
                        })
                        .a();
            }
        } else {
            applyTheme();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        context.unregisterReceiver(downloadReceiver);
        // Detaching while a theme is shown stops downloadCallback from getting reports during the
        // stop; applyOrDownload attaches it again.
        if (getCurrentTheme() != null) {
            downloadService.detachListener(getCurrentTheme());
        }
    }

    public int getItemPosition(ThemeItem theme) {
        return themeModel.indexOfTheme(theme);
    }

    /**
     * Applies the shown item only if the model reports it as saved; otherwise a can't-apply toast
     * ends the call. On success the launcher state is reset and the process exits.
     */
    public void applyTheme() {
        final ArtistItem newItem = view.getArtist();
        if (!themeModel.isArtistSaved(newItem)) {
            Toast.makeText(context, ExternalResources.getLocalizedString(context, AppResources.StringRes.can_not_apply, "can_not_apply"), Toast.LENGTH_SHORT)
                    .show();

            return;
        }
        // Read before applyArtist so clearLauncherPrefs can compare the old and new version codes
        // after the switch.
        final ThemeItem oldItem = (ThemeItem) themeModel.getCurrentArtist();
        themeModel.applyArtist(newItem, new ThemeManager.ThemeOperationListener() {
            @Override
            public void onThemeDeleted(long requestId) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                    }
                }, 0);
            }

            @Override
            public void onProgress(long soFar, long total, int progress) {
            }

            @Override
            public void onFailed(String errMsg) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context,ExternalResources.getLocalizedString(context,AppResources.StringRes.apply_theme_fail, "apply_theme_fail"), Toast.LENGTH_SHORT).show();
                    }
                }, 0);
            }

            @Override
            public void onThemeApplied(long requestId) {
                Logger.logDebug(logger, "ThemeDetaiPresenter, apply theme success.");
                // Order matters here. The wallpaper is reset, launcher prefs are cleared, the
                // reboot flag and icon caches are handled and the launcher is restarted. Only then
                // does System.exit(0) end this process, so nothing after it runs.
                WallpaperHelper.setDefaultWallpaper(context);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context,ExternalResources.getLocalizedString(context,AppResources.StringRes.apply_theme_success, "apply_theme_success"), Toast.LENGTH_SHORT);
                        view.showLoading();

                    }
                }, 0);
                clearLauncherPrefs(newItem, oldItem);
                handleRebootLauncher(true);
                System.exit(0);
            }

            // Version codes are compared as floats. A new "1.5" below an old "2.0" wipes the whole
            // launcher preference file, while an equal or newer version removes only the keys from
            // ExternalConfig.getThemeKeys(). A code that is not a number throws
            // NumberFormatException. commit() writes synchronously, so the change is on disk
            // before the exit.
            public void clearLauncherPrefs(ArtistItem newItem, ArtistItem oldItem) {
                SharedPreferences prefs = context.getSharedPreferences("com.android.launcher3.prefs",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                if (Float.parseFloat(newItem.getVersionCode()) < Float.parseFloat(oldItem.getVersionCode())) {
                    editor.clear();
                } else {
                    for (String key : ExternalConfig.getThemeKeys()) {
                        editor.remove(key);
                    }
                }
                editor.commit();
            }

            // The one call passes true, which sets pref_state_reboot in the launcher preference
            // file with a synchronous commit.
            private void handleRebootLauncher(boolean needClean) {
                Logger.logDebug(logger, "handleRebootLauncher needClean =" + needClean);
                if (needClean) {
                    SharedPreferences prefs = context.getSharedPreferences("com.android.launcher3.prefs",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("pref_state_reboot", true).commit();
                }
                // Both the icon_cache directory under the app's files dir and the rows of the
                // IconCache provider are removed before the launcher is restarted.
                if (context != null) {
                    // delete local icon cache info
                    File file = new File(context.getFilesDir() + "/icon_cache");
                    if (file.exists()) {
                        if (file.isDirectory()) {
                            // Only direct children are deleted, because File.delete fails on a
                            // non-empty directory. A subdirectory inside would stay and keep
                            // icon_cache from being deleted.
                            File[] children = file.listFiles();
                            for (File aChildren : children) {
                                aChildren.delete();
                            }
                        }
                        file.delete();
                    }

                    // delete IconProvider cache
                    try {
                        // A failure here, such as a missing provider, is only logged, and the
                        // restart still goes ahead.
                        context.getContentResolver().delete(Uri.parse("content://com.valvavio.launcher.model.IconCache"), null, null);
                    } catch (Exception e) {
                        Logger.logError(logger, "delete IconProvider icons fail. "
                                + e.getMessage());
                    }

                    Intent intent = new Intent("android.intent.action.VALVAVIO_LAUNCHER");
                    context.startActivity(intent);
                    ImageHelper.restartLauncher();
                }
            }
        });
    }

    public void deleteTheme() {
        // Hands the current item to the model; the view is not updated here.
        themeModel.deleteArtist(getCurrentTheme());
    }

    public void startDownload() {
        final ThemeItem theme = (ThemeItem) view.getArtist();
        // Uses the same downloadCallback that updateProgress attaches, so progress reports flow
        // into updateProgress.
        downloadService.startDownload(theme, downloadCallback);
    }


    /**
     * Runs on the receiver's worker thread.
     */
    private void onDownloadComplete(long downloadID) {
        // Non-positive ids, including the -1 default, are ignored.
        if (downloadID <= 0) {
            return;
        }
        ThemeItem thisItem = (ThemeItem) view.getArtist();
        // Continues only when forgetDownload(downloadID) equals the current theme's file path, so
        // completions of other downloads are dropped; a null return also fails equals.
        if (!thisItem.getFilePath().equals(downloadService.forgetDownload(downloadID))) {
            return;
        }

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadID);
        Cursor cursor = null;

        try {
            cursor = manager.query(query);
            if (cursor != null && cursor.moveToFirst()) {

                // An import is tried whenever DownloadManager reports a local file name, before
                // the status is read, and its outcome is only logged.
                String columnStatus = DownloadManager.COLUMN_LOCAL_FILENAME;
                String name = cursor.getString(cursor.getColumnIndex(columnStatus));
                if (name != null && !"".equals(name)) {
                    File file = new File(name);
                    if (themeModel.importTheme(file)) {
                        Logger.logDebug(logger, "Add Download file to database : " + name);
                    } else {
                        Logger.logError(logger, "Can's add file to database: " + name);
                    }
                }
                columnStatus = DownloadManager.COLUMN_STATUS;
                int status = cursor.getInt(cursor.getColumnIndex(columnStatus));

                // UI work is posted because this runs on a worker thread. On success the view is
                // refreshed with the saved item and the status is read again through
                // updateProgress.
                switch (status) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        if (getCurrentTheme().isOnline()) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    view.showTheme((ThemeItem) themeModel.saveArtist(view.getArtist()));
                                    updateProgress(null, false);
                                }
                            }, 0);
                        }
                        break;
                    // On failure the status is read again, which reaches updateProgress's retry
                    // branch when DownloadService also reports STATUS_FAILED.
                    case DownloadManager.STATUS_FAILED:
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateProgress(null, false);
                                Toast.makeText(context, "Download File: " + getCurrentTheme().getThemeId(), Toast.LENGTH_SHORT);
                            }
                        }, 0);

                        break;
                }
            }
        } finally {
            // Closed in finally so the cursor is released even if a column lookup throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
