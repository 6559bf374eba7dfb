/*
 * Single-user fallback for the user-profile interface. It reports only the current user, maps
 * every serial to that user, returns serial 0 and creation time 0, and leaves icons and labels
 * unbadged. Subclasses override the parts their platform supports.
 */
package com.valvavio.launcher.model.render;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class LegacyUserCompat extends UserCompat {
    LegacyUserCompat() {
    }

    @Override
    public List<IconRequest> getUserProfiles() {
        List<IconRequest> users = new ArrayList<>(1);
        users.add(IconRequest.current());
        return users;
    }

    @Override
    public IconRequest getUserForSerial(long userHandle) {
        return IconRequest.current();
    }

    @Override
    public Drawable getBadgedIcon(Drawable dr, IconRequest user) {
        return dr;
    }

    @Override
    public long getSerialNumber(IconRequest user) {
        return 0;
    }

    @Override
    public CharSequence getBadgedLabel(CharSequence label, IconRequest user) {
        return label;
    }

    @Override
    public long getCreationTime(IconRequest user) {
        return 0;
    }
}
