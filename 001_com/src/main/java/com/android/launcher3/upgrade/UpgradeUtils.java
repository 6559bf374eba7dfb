/*
 * Holds process-wide upgrade state in static fields: the last reply headers, the download and
 * install flags, the offered package's URL, details, version name and auto-download setting, and
 * the downloaded file's URI. Each setter updates a field and mirrors it into LauncherPrefs under a
 * launcher_upgrade key, and refreshState reloads every field except the headers from those keys.
 * The clear methods blank both the fields and the stored strings.
 */
package com.android.launcher3.upgrade;

import android.net.Uri;

import com.valvavio.launcher.model.LauncherPrefs;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

public class UpgradeUtils {
    /**
     * Starts as an empty map so a header lookup before any reply returns null instead of throwing;
     * UpgradeInfo replaces it on each parsed reply.
     */
    public static Map<String, String> mResponseHeaders = Collections.emptyMap();

    public static long getCurrentTimeInMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Formats with the device's default locale and time zone; for example 0 gives 1970-01-01
     * 00:00:00 when the zone is UTC.
     */
    public static String displayTime(long time){
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    public static boolean mDownload;
    public static boolean mAutoDownload;
    public static String mUrl;
    public static String mVname;
    public static String mDetail;

    public static Uri mInstallUrl;
    public static boolean mInstall;

    public static void setDownload(boolean download) {
        mDownload = download;
        LauncherPrefs.getInstance().putBoolean("launcher_upgrade_download",download);
    }

    public static void setInstall(boolean install) {
        mInstall = install;
        LauncherPrefs.getInstance().putBoolean("launcher_upgrade_install",install);
    }

    public static void setDownloadInfo(String url,String detail,boolean autoDownload,String vname){
        mUrl = url;
        mDetail = detail;
        mAutoDownload = autoDownload;
        mVname = vname;

        LauncherPrefs.getInstance().putString("launcher_upgrade_url",url);
        LauncherPrefs.getInstance().putString("launcher_upgrade_detail",detail);
        LauncherPrefs.getInstance().putBoolean("launcher_upgrade_auto_download",autoDownload);
        LauncherPrefs.getInstance().putString("launcher_upgrade_vname",vname);
    }

    /**
     * url must be non-null, since its string form is stored.
     */
    public static void setInstallUrl(Uri url) {
        mInstallUrl = url;
        LauncherPrefs.getInstance().putString("launcher_upgrade_install_url",url.toString());
    }

    /**
     * Stores empty strings rather than null, and leaves mDownload as it is.
     */
    public static void clearDownloadInfo(){
        mUrl = null;
        mDetail = null;
        mAutoDownload = false;
        mVname = null;

        LauncherPrefs.getInstance().putString("launcher_upgrade_url","");
        LauncherPrefs.getInstance().putString("launcher_upgrade_detail","");
        LauncherPrefs.getInstance().putBoolean("launcher_upgrade_auto_download",false);
        LauncherPrefs.getInstance().putString("launcher_upgrade_vname","");

    }
    public static void clearInstallInfo(){
        mInstallUrl = null;
        LauncherPrefs.getInstance().putString("launcher_upgrade_install_url","");
    }

    /**
     * Missing keys load as false or empty strings, so afterwards mUrl is never null, and
     * mInstallUrl is an empty Uri rather than null when nothing is stored.
     */
    public static void refreshState(){
        mDownload = LauncherPrefs.getInstance().getBoolean("launcher_upgrade_download",false);
        mInstall = LauncherPrefs.getInstance().getBoolean("launcher_upgrade_install",false);

        mUrl = LauncherPrefs.getInstance().getString("launcher_upgrade_url","");
        mDetail = LauncherPrefs.getInstance().getString("launcher_upgrade_detail","");
        mAutoDownload = LauncherPrefs.getInstance().getBoolean("launcher_upgrade_auto_download",false);
        mInstallUrl = Uri.parse(LauncherPrefs.getInstance().getString("launcher_upgrade_install_url",""));
        mVname = LauncherPrefs.getInstance().getString("launcher_upgrade_vname","");
    }
}
