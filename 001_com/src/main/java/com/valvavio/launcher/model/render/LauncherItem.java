/*
 * Pairs one ResolveInfo with its user and the package manager that loads its label and icon. Both
 * are loaded again on each call, not cached. getComponent and getComponentName return the same
 * value, and so do getUser and getRequest.
 */
package com.valvavio.launcher.model.render;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

/**
 * One launchable activity of one user, as the package manager reports it.
 */
public class LauncherItem {

    private final ResolveInfo info;
    private final IconRequest user;
    private final PackageManager pm;
    private final ComponentName component;

    LauncherItem(ResolveInfo info, IconRequest user, PackageManager pm) {
        this.info = info;
        this.user = user;
        this.pm = pm;
        // The component is built once from the activity's package and class names, so
        // info.activityInfo must be non-null when the item is made.
        this.component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    public ComponentName getComponent() {
        return component;
    }

    public ComponentName getComponentName() {
        return component;
    }

    public IconRequest getUser() {
        return user;
    }

    public IconRequest getRequest() {
        return user;
    }

    public CharSequence getLabel() {
        // Each call goes back to the package manager, so sorting many items loads each label
        // again.
        return info.loadLabel(pm);
    }

    public ApplicationInfo getApplicationInfo() {
        return info.activityInfo.applicationInfo;
    }

    /** The activity's icon at the given density, or its plain icon when there is none at that density. */
    public Drawable loadIcon(int dpi) {
        Drawable icon = null;
        int res = info.getIconResource();
        // A dpi of 0, or an activity without its own icon resource, skips the density lookup.
        if (dpi != 0 && res != 0) {
            try {
                icon = pm.getResourcesForApplication(getApplicationInfo()).getDrawableForDensity(res, dpi, null);
            } catch (PackageManager.NameNotFoundException | RuntimeException e) {
                icon = null;
            }
        }
        return icon != null ? icon : info.loadIcon(pm);
    }
}
