/*
 * Intercepts uncaught exceptions for the whole process once init has run, and keeps the previously
 * installed handler to chain to. When CrashHelper has flagged a new installed version, the crash
 * path saves the current version code and clears that flag. If some receiver is registered for the
 * error action, it then broadcasts the package name, pauses, releases image resources and exits
 * the process. Every other path ends in the previous handler.
 */
package com.android.launcher3.CrashDemon;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.valvavio.launcher.model.external.ImageHelper;

import java.util.List;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = CrashHandler.class.getSimpleName();
    /**
     * Handler that was the default before init; if none was set it stays null, and crashes end
     * here without chaining.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;
    public CrashHandler() {
    }

    public void init(Context context) {
        this.context = context;
        // The old default is read before this object replaces it; reversing the two steps would
        // make the chain point back at this handler.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (ex == null && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // After an update, record the installed version before reporting.
            if (CrashHelper.hasNewVersion(context)) {
                int versionCode = CrashHelper.getVersionCode(context, context.getPackageName());
                // Clearing the flag here means later crashes on the same version skip this block
                // until CrashHelper.checkVersionChanged sets it again.
                CrashHelper.saveVersionCode(context, versionCode);
                CrashHelper.setHaveNewVersion(context, false);
                List<ResolveInfo> infos = context.getPackageManager().queryBroadcastReceivers
                        (new Intent("com.valvavio.launcher.action.ACTION_ERROR"), 0);
                // Report only when some receiver handles the error broadcast.
                if (infos != null && infos.size() > 0)
                {
                    sendErrorBroadcast();

                    ex.printStackTrace();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }

                    ImageHelper.releaseResources();
                    // Exiting here means the previous handler below is never reached on this path.
                    System.exit(1);

                }
            }

            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }
        }
    }

    private void sendErrorBroadcast() {
        Intent i = new Intent("com.valvavio.launcher.action.ACTION_ERROR");
        i.putExtra("extra_package_name", context.getPackageName());
        context.sendBroadcast(i);
    }

}
