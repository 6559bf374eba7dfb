package com.android.launcher3.plugin.supportlib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

/**
 * Interface to provide interaction between providers and desktop application
 *
 */
public interface LauncherManager {

    /**
     * Returns the category for the given key
     */
    String getCategory(String category);

    /**
     * Returns a bundle of extra data from the launcher
     */
    Bundle getBundleFromLauncher(Bundle bundle);

    /**
     * Start an activity and make sure that the provider's class loader has
     * been set in case the provider launch an activity from it's own
     * package.
     * 
     * @param intent
     *            The intent to launch activity.
     * @param context
     *            The provider context.
     */
    void startActivityAndProviderContext(Intent intent, Context context);

    /**
     * This method ensure that the Activity.class.getClassLoader is the same
     * as provider or subcomponent class loader
     * 
     * @param context
     *            The provider context.
     */
    void providerContext(Context context);

    /**
     * Collect logs.
     * 
     * @param eventTag
     *            such as 'splash, weather...'
     * @param data
     *            extended information, such as 'next...'
     */
    void postEvent(String eventTag, Map<String, String> data);

    /**
     * Returns the channel vendor
     */
    String getChannelVendor();
}
