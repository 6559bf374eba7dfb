/*
 * Adds serial-number mapping through the system UserManager on top of the single-user fallback;
 * profile listing, badging and creation time behave as in LegacyUserCompat.
 */
package com.valvavio.launcher.model.render;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.UserManager;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class UserManagerCompat extends LegacyUserCompat {
    protected UserManager userManager;

    UserManagerCompat(Context context) {
        // Fetched once at construction; LollipopUserCompat also reads it for its profile list.
        userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
    }

    @Override
    public long getSerialNumber(IconRequest user) {
        return userManager.getSerialNumberForUser(user.getUserHandle());
    }

    @Override
    public IconRequest getUserForSerial(long serialNumber) {
        return IconRequest.from(userManager.getUserForSerialNumber(serialNumber));
    }
}
