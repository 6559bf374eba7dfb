package com.valvavio.host;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The platform's search service, which Robolectric leaves out: the global search activity is the
 * installed activity that handles GLOBAL_SEARCH, as on a device.
 */
@Implements(SearchManager.class)
public class ShadowGlobalSearch {

  @Implementation
  protected ComponentName getGlobalSearchActivity() {
    // Resolves with flags 0 against the activities installed through Start.install's action
    // extras.
    ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
        .resolveActivity(new Intent(SearchManager.INTENT_ACTION_GLOBAL_SEARCH), 0);
    // null when no installed activity handles GLOBAL_SEARCH.
    return info == null ? null : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
  }
}
