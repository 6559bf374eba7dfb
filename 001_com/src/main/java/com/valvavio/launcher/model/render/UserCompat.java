package com.valvavio.launcher.model.render;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.valvavio.launcher.model.external.ImageHelper;

import java.util.List;

/**
 * Provides helper functions for accessing relevant parts of the Multiple users functionality.
 */
public abstract class UserCompat {

    protected UserCompat() {}

    /**
     * Picks an implementation once per call: the ImageHelper check wins over the API level, and
     * API 17 is the first level with serial-number lookups in UserManager.
     */
    public static UserCompat create(Context context) {
        if (ImageHelper.isEnabled()) {
            return new LollipopUserCompat(context);
        } else if (Build.VERSION.SDK_INT >= 17) {
            return new UserManagerCompat(context);
        } else {
            return new LegacyUserCompat();
        }
    }

    /**
     * Returns all the current users
     */
    public abstract List<IconRequest> getUserProfiles();
     
    /**
     * Return the user wrapper for the given serial number.
     */
    public abstract IconRequest getUserForSerial(long userHandle);

    /**
     * Serial numbers are the persistent form of a user and round-trip through getUserForSerial.
     */
    public abstract long getSerialNumber(IconRequest user);

    public abstract Drawable getBadgedIcon(Drawable dr, IconRequest user);

    public abstract CharSequence getBadgedLabel(CharSequence label, IconRequest user);

    /**
     * Return the time (in ms) that userHandle was created.
     */
    public abstract long getCreationTime(IconRequest user);
}
