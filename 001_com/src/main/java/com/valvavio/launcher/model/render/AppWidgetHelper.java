/*
 * Wraps AppWidgetManager to read a bound widget's provider info and to bind an id to a provider.
 * getInstance builds a new wrapper on each call instead of keeping one.
 */
package com.valvavio.launcher.model.render;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.os.Bundle;

/** Widget lookups and binding through the AppWidgetManager. */
public class AppWidgetHelper {

    private final AppWidgetManager manager;

    private AppWidgetHelper(Context context) {
        manager = AppWidgetManager.getInstance(context);
    }

    public static AppWidgetHelper getInstance(Context context) {
        return new AppWidgetHelper(context);
    }

    public AppWidgetProviderInfo getAppWidgetInfo(int widgetId) {
        return manager.getAppWidgetInfo(widgetId);
    }

    public boolean bindAppWidgetIdIfAllowed(int widgetId, AppWidgetProviderInfo info, Bundle options) {
        // Binds with the provider's own profile, so a widget from another profile binds for that
        // user; it returns false when binding is not allowed.
        return manager.bindAppWidgetIdIfAllowed(widgetId, info.getProfile(), info.provider, options);
    }
}
