/*
 * Contract for building a launcher search bar view of a given type; the widget host serves the
 * type backed by an app widget.
 */
package com.android.launcher3.searchbar;

import android.content.Context;
import android.view.ViewGroup;

import com.android.launcher3.LauncherAppWidgetHost;

public interface SearchBarFactory {
    enum SearchBarType {LEWA_SEARCH_BAR, GOOGLE_SEARCH_BAR, GOOGLE_COLORFUL_SEARCH_BAR, DEFAULT_SEARCH_BAR, NATIVE_SEARCH_BAR}

    ViewGroup createSearchBar(Context context, LauncherAppWidgetHost widgetHost, SearchBarType searchBarType);
}
