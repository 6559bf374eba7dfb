package com.valvavio.launcher.model.render;

import android.content.Context;
import android.content.Intent;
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
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppProvider(context);
        }
        return instance;
    }

    /**
     * The activities of one package, or of all packages when pkg is null. The package manager
     * answers for the user this process runs as; other users get none.
     */
    public List<LauncherItem> getItems(String pkg, IconRequest user) {
        List<LauncherItem> items = new ArrayList<>();
        if (user != null && !user.equals(IconRequest.current())) {
            return items;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (pkg != null) {
            intent.setPackage(pkg);
        }
        PackageManager pm = context.getPackageManager();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            items.add(new LauncherItem(info, IconRequest.current(), pm));
        }
        return items;
    }
}
