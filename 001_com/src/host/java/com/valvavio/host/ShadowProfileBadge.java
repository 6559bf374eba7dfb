package com.valvavio.host;

import android.content.res.Resources;
import android.os.UserHandle;
import android.os.UserManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUserManager;

/**
 * The user manager as a device has it, where Robolectric's gives no badge: an app of a managed
 * (work) profile has the profile's badge on its label ("Work Maps"), the platform's string.
 */
@Implements(UserManager.class)
public class ShadowProfileBadge extends ShadowUserManager {

  @Implementation
  protected CharSequence getBadgedLabelForUser(CharSequence label, UserHandle user) {
    // A user with no user info, or one that is not a managed profile, gets the label unchanged.
    if (label == null || getUserInfo(user.getIdentifier()) == null || !getUserInfo(user.getIdentifier()).isManagedProfile()) {
      return label;
    }
    Resources system = Resources.getSystem();
    // The badge string is not in the public SDK, so it is looked up by name in the android
    // package. The label fills its format argument.
    return system.getString(system.getIdentifier("managed_profile_label_badge", "string", "android"), label);
  }
}
