/*
 * Lists the launchable activities of one user as LauncherItems. For a user other than this
 * process's own, it asks LauncherApps. Otherwise it runs a MAIN/LAUNCHER query through the package
 * manager. One instance is kept, bound to the application context.
 */
package com.valvavio.launcher.model.render;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the launchable activities (MAIN/LAUNCHER) of the installed apps.
 */
public class AppProvider {

    private static AppProvider instance;

    private final Context context;

    private AppProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppProvider getInstance(Context context) {
        // The instance is rebuilt when the caller's application context differs from the one it
        // holds, so lookups always go through the current application context.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppProvider(context);
        }
        return instance;
    }

    /**
     * The activities of one package, or of all packages when pkg is null, of the given user.
     */
    public List<LauncherItem> getItems(String pkg, IconRequest user) {
        List<LauncherItem> items = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        // A null user takes the same path as this process's own user.
        if (user != null && !user.equals(IconRequest.current())) {
            // Another profile's apps: only LauncherApps answers for them.
            for (LauncherActivityInfo app : ((LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE))
                    .getActivityList(pkg, user.getUserHandle())) {
                // A ResolveInfo is filled by hand from the LauncherApps entry so that both paths
                // feed the same LauncherItem constructor.
                ResolveInfo info = new ResolveInfo();
                info.activityInfo = new ActivityInfo();
                info.activityInfo.packageName = app.getComponentName().getPackageName();
                info.activityInfo.name = app.getComponentName().getClassName();
                info.activityInfo.applicationInfo = app.getApplicationInfo();
                // With nonLocalizedLabel set, the item's label is the one LauncherApps reported,
                // not one loaded from the app's resources.
                info.activityInfo.nonLocalizedLabel = app.getLabel();
                items.add(new LauncherItem(info, user, pm));
            }
            return items;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Without a package, the query covers every installed package.
        if (pkg != null) {
            intent.setPackage(pkg);
        }
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            items.add(new LauncherItem(info, IconRequest.current(), pm));
        }
        return items;
    }
}
