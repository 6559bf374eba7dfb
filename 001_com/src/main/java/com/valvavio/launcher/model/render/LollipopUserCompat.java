/*
 * Gives user-profile support backed by UserManager and PackageManager: profiles come from the
 * system list, icons and labels get the platform's per-user badge, and serial lookups are
 * inherited from UserManagerCompat. Creation times are not read from the system; they are recorded
 * in shared preferences the first time each serial is asked about.
 */
package com.valvavio.launcher.model.render;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.UserHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LollipopUserCompat extends UserManagerCompat {
    private final Context context;
    private final PackageManager packageManager;

    LollipopUserCompat(Context context) {
        super(context);
        packageManager = context.getPackageManager();
        this.context = context;
    }

    @Override
    public List<IconRequest> getUserProfiles() {
        List<UserHandle> profiles = userManager.getUserProfiles();
        // A null list from the system is reported as no profiles.
        if (profiles == null) {
            return Collections.emptyList();
        }

        List<IconRequest> users = new ArrayList<>(profiles.size());
        for (UserHandle user : profiles) {
            users.add(IconRequest.from(user));
        }
        return users;
    }

    @Override
    public Drawable getBadgedIcon(Drawable dr, IconRequest user) {
        return packageManager.getUserBadgedIcon(dr, user.getUserHandle());
    }

    @Override
    public CharSequence getBadgedLabel(CharSequence label, IconRequest user) {
        // A null user leaves the label unbadged.
        return user != null ?
                packageManager.getUserBadgedLabel(label, user.getUserHandle()) :  label;
    }

    @Override
    public long getCreationTime(IconRequest user) {
        // The first query for a serial stores the current time, and every later query returns that
        // stored value, so the result is when this code first saw the user. apply() writes to disk
        // asynchronously but updates the in-memory values at once, so the getLong below sees the
        // new value.
        SharedPreferences prefs = context.getSharedPreferences(
                "com.android.launcher3.prefs", Context.MODE_PRIVATE);
        String key = "user_creation_time_" + getSerialNumber(user);
        if (!prefs.contains(key)) {
            prefs.edit().putLong(key, System.currentTimeMillis()).apply();
        }
        return prefs.getLong(key, 0);
    }
}
