/*
 * Tracks app updates through the private preferences file "update", which holds a haveNewVersion
 * flag and the last saved versionCode. checkVersionChanged compares the installed version with the
 * saved one and raises the flag on a mismatch. It does not move the saved code forward;
 * CrashHandler's crash path and checkAndReport do that. Three static flags, held only in memory
 * for the life of the process, let checkAndReport clear the flag once a crash was marked and the
 * readiness flag for the current mode is set. The last two methods provoke a busy wait or a
 * NullPointerException.
 */
package com.android.launcher3.CrashDemon;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.valvavio.launcher.model.DeviceProfile;

public class CrashHelper {

    /**
     * Set by the mark methods and never cleared here, so each stays true until the process
     * restarts.
     */
    static boolean crashOccurred = false;
    static boolean standardReady = false;
    static boolean alternateReady = false;

    public static void markCrashOccurred(Context context) {
        crashOccurred = true;
        checkAndReport(context);
    }

    public static void markStandardReady(Context context) {
        standardReady = true;
        checkAndReport(context);
    }

    public static void markAlternateReady(Context context) {
        alternateReady = true;
        checkAndReport(context);
    }

    static void checkAndReport(Context context) {
        // Example: in alternate mode with crashOccurred true and only standardReady true, nothing
        // is written until markAlternateReady is called.
        boolean readyReportCrash = DeviceProfile.isAlternateMode() ? alternateReady : standardReady;
        if (crashOccurred && readyReportCrash) {
            setHaveNewVersion(context, false);
            int versionCode = getVersionCode(context, context.getPackageName());
            saveVersionCode(context, versionCode);
        }
    }

    public static void setHaveNewVersion(Context context, boolean haveNewVersion) {
        SharedPreferences sp = context.getSharedPreferences("update", Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is stored before the caller goes on, which
        // matters when the process exits right after.
        sp.edit().putBoolean("haveNewVersion", haveNewVersion).commit();
    }

    public static boolean hasNewVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences("update", Context.MODE_PRIVATE);
        return sp.getBoolean("haveNewVersion", false);
    }

    public static int getSavedVersionCode(Context context) {
        SharedPreferences sp = context.getSharedPreferences("update", Context.MODE_PRIVATE);
        return sp.getInt("versionCode", -1);
    }

    public static void saveVersionCode(Context context, int versionCode) {
        SharedPreferences sp = context.getSharedPreferences("update", Context.MODE_PRIVATE);
        sp.edit().putInt("versionCode", versionCode).commit();
    }

    public static boolean checkVersionChanged(Context context) {
        boolean versionChanged = false;
        int savedVersionCode = getSavedVersionCode(context);
        int versionCode = getVersionCode(context, context.getPackageName());
        // On first run nothing is saved (-1), so the current code is seeded and false is returned.
        // Example: saved 41 and installed 42 sets the flag and returns true, but leaves 41 stored.
        if (savedVersionCode == -1) {
            saveVersionCode(context, versionCode);
            setHaveNewVersion(context, false);
        } else {
            if (versionCode != savedVersionCode) {
                setHaveNewVersion(context, true);
                versionChanged = true;
            } else {
                versionChanged = false;
            }
        }

        return versionChanged;
    }

    public static int getVersionCode(Context context, String packageName) {
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().
                    getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // -1 is also the "nothing saved" value returned by getSavedVersionCode.
            versionCode = -1;
        }

        return versionCode;
    }

    //for test
    public static void blockThread(long millis) {
        // Spins without sleeping, holding the calling thread for just over millis ms.
        long now = System.currentTimeMillis();
        long duration = 0;
        while ((duration = System.currentTimeMillis() - now) <= millis) {
        }
    }

    public static void throwNullPointer() {
        StringBuffer str = null;
        str.toString();
    }
}
