/*
 * Keeps its own copy of an app list and runs each title search over it.
 */
package com.android.launcher3.allapps;

import com.valvavio.launcher.model.HiddenAppItem;

import java.util.ArrayList;

/**
 * Searches a set of apps by title.
 */
public class AppSearchManager {

    private final ArrayList<HiddenAppItem> apps = new ArrayList<>();

    /** owner: who searches (unused). */
    public AppSearchManager(Object owner) {
    }

    /**
     * Replaces the held list's contents, so later changes to the passed list are not seen.
     */
    public void setApps(ArrayList<HiddenAppItem> apps) {
        this.apps.clear();
        this.apps.addAll(apps);
    }

    public void search(String query, AppSearchAlgorithm.Callbacks callbacks) {
        new AppSearchAlgorithm(apps).doSearch(query, callbacks);
    }
}
