/*
 * Builds the search bar view for a requested type. Three types inflate fixed layouts,
 * NATIVE_SEARCH_BAR hosts the system search widget, and the remaining type inflates the local bar.
 * Inflated bars are made fully opaque and given the global search activity as their component. For
 * the widget bar, the widget id and provider are kept in shared preferences under "qsb_widget_id"
 * and "qsb_widget_provider" so a bound id is reused across calls. The result is null when no
 * provider exists or binding is refused.
 */
package com.android.launcher3.searchbar;

import android.app.SearchManager;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.android.launcher3.LauncherAppWidgetHost;
import com.android.launcher3.LauncherConstants;
import com.android.launcher3.R;
import com.valvavio.launcher.model.external.ImageHelper;
import com.valvavio.launcher.model.render.AppWidgetHelper;

public class DefaultSearchBarFactory implements SearchBarFactory {
    public DefaultSearchBarFactory() {
    }

    @Override
    public ViewGroup createSearchBar(Context context, LauncherAppWidgetHost widgetHost, SearchBarFactory.SearchBarType searchBarType) {
        ViewGroup searchBar = null;
        switch(searchBarType) {
            case LEWA_SEARCH_BAR:
                searchBar = this.createLewaSearchBar(context);
                break;
            case GOOGLE_SEARCH_BAR:
                searchBar = this.createGoogleSearchBar(context);
                break;
            case GOOGLE_COLORFUL_SEARCH_BAR:
                searchBar =  this.createGoogleColorfulSearchBar(context);
                break;
            case NATIVE_SEARCH_BAR:
                searchBar = this.createNativeSearchBar(context, widgetHost);
                break;
            // DEFAULT_SEARCH_BAR falls through to here.
            default:
                searchBar = this.createLocalSearchBar(context);
        }
        // Native widget bars skip this; inflated bars get the global search activity, and keep
        // none when there is none.
        if (searchBar instanceof AbstractSearchBar) {
	    searchBar.setAlpha(1.0f);
            SearchManager searchManager = (SearchManager)context.getSystemService(Context.SEARCH_SERVICE);
            ComponentName searchComponent = searchManager.getGlobalSearchActivity();
            ((AbstractSearchBar)searchBar).setComponentName(searchComponent);
        }

        return searchBar;
    }

    private AbstractSearchBar createLewaSearchBar(Context context) {
        // Inflating with a null parent leaves layout params to the caller; the cast fails if the
        // layout root is not an AbstractSearchBar.
        return (AbstractSearchBar)LayoutInflater.from(context).inflate(R.layout.search_bar_lewa, (ViewGroup)null);
    }

    private AbstractSearchBar createGoogleSearchBar(Context context) {
        return (AbstractSearchBar)LayoutInflater.from(context).inflate(R.layout.search_bar_google, (ViewGroup)null);
    }

    private AbstractSearchBar createGoogleColorfulSearchBar(Context context) {
        return (AbstractSearchBar)LayoutInflater.from(context).inflate(R.layout.search_bar_google_colorful, (ViewGroup)null);
    }

    private AppWidgetHostView createNativeSearchBar(Context context, LauncherAppWidgetHost widgetHost) {
        // With no search widget provider the method returns null.
        AppWidgetProviderInfo providerInfo = ImageHelper.getSearchWidgetProvider(context);
        AppWidgetHostView hostView = null;
        if(providerInfo != null) {
            Bundle options = new Bundle();
            options.putInt("appWidgetCategory", AppWidgetProviderInfo.WIDGET_CATEGORY_SEARCHBOX);
            SharedPreferences prefs = context.getSharedPreferences(LauncherConstants.getSharedPreferencesKey(), 0);
            // -1 means no widget id is stored.
            int widgetId = prefs.getInt("qsb_widget_id", -1);
            AppWidgetProviderInfo boundInfo = AppWidgetHelper.getInstance(context).getAppWidgetInfo(widgetId);
            // A fresh id is needed when the stored provider string differs from the current
            // provider, when the stored id has no bound widget info, or when it is bound to a
            // different provider.
            if(!providerInfo.provider.flattenToString().equals(prefs.getString("qsb_widget_provider", (String)null)) || boundInfo == null || !boundInfo.provider.equals(providerInfo.provider)) {
                // The stale id is deleted from the host before a new one is allocated.
                if(widgetId > -1) {
                    widgetHost.deleteAppWidgetId(widgetId);
                }

                widgetId = widgetHost.allocateAppWidgetId();
                // If binding is not allowed the new id is released and -1 is saved, marking that
                // no usable widget exists.
                if(!AppWidgetHelper.getInstance(context).bindAppWidgetIdIfAllowed(widgetId, providerInfo, options)) {
                    widgetHost.deleteAppWidgetId(widgetId);
                    widgetId = -1;
                }

                // commit writes synchronously, so the id and provider are persisted before the
                // view is created.
                prefs.edit().putInt("qsb_widget_id", widgetId).putString("qsb_widget_provider", providerInfo.provider.flattenToString()).commit();

            }

            // The host is told the current id even when it is -1.
            widgetHost.setQsbWidgetId(widgetId);

            // Only a valid id gets a host view, with the search-box options applied and a top
            // padding taken from a dimension resource.
            if (widgetId != -1) {
                hostView = widgetHost.createView(context, widgetId, providerInfo);
                hostView.updateAppWidgetOptions(options);
                hostView.setPadding(0, (int) context.getResources().getDimension(R.dimen.custom_search_bar_margin_top), 0, 0);
            }
        }
        return hostView;
    }

    private AbstractSearchBar createLocalSearchBar(Context context) {
        return (AbstractSearchBar)LayoutInflater.from(context).inflate(R.layout.search_bar_local, (ViewGroup)null);
    }
}
