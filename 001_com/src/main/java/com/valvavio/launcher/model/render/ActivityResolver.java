package com.valvavio.launcher.model.render;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

/**
 * Finds the activity an intent starts for a user, and opens an app's details page.
 */
public class ActivityResolver {

    private static ActivityResolver instance;

    private final Context context;

    private ActivityResolver(Context context) {
        // Only the application context is kept, so the singleton holds no activity. The first
        // caller decides it.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls create just one instance.
     */
    public static synchronized ActivityResolver getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityResolver(context);
        }
        return instance;
    }

    /** The activity the intent starts, or null when none does. */
    public ResolveInfo resolve(Intent intent, IconRequest user) {
        return context.getPackageManager().resolveActivity(intent, 0);
    }

    /** The system's details page of the app the component belongs to. */
    public void showAppDetails(ComponentName component, IconRequest user) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the application context is not an activity. A
        // null component throws.
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", component.getPackageName(), null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
