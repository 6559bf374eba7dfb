package com.android.launcher3.allapps;

import com.valvavio.launcher.model.HiddenAppItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds the apps whose title has a word that begins with the query, case aside.
 */
public class AppSearchAlgorithm {

    /** Told the apps found for a query. */
    public interface Callbacks {
        void onSearchResult(String query, ArrayList<HiddenAppItem> apps);
        void clearSearchResult();
        boolean isSearching();
    }

    private final List<HiddenAppItem> apps;

    public AppSearchAlgorithm(List<HiddenAppItem> apps) {
        this.apps = apps;
    }

    /** Hands the matching apps, in the list's order, to the callbacks. */
    public void doSearch(String query, Callbacks callbacks) {
        ArrayList<HiddenAppItem> result = new ArrayList<>();
        for (HiddenAppItem app : apps) {
            if (matches(app.title, query)) {
                result.add(app);
            }
        }
        // The callback is called even when nothing matches, with an empty list.
        callbacks.onSearchResult(query, result);
    }

    /** "cam" matches "Camera" and "My Camera", not "Webcam"; an empty query matches nothing. */
    public static boolean matches(CharSequence title, String query) {
        // The query is trimmed, and both query and title are lowercased in the default locale.
        String q = query.trim().toLowerCase(Locale.getDefault());
        if (title == null || q.isEmpty()) {
            return false;
        }
        String t = title.toString().toLowerCase(Locale.getDefault());
        // Every occurrence is tried, not just the first. In "Webcam Camera" the first "cam"
        // follows a letter, but the second starts a word.
        for (int i = t.indexOf(q); i >= 0; i = t.indexOf(q, i + 1)) {
            // A word starts at the beginning of the title or after any character that is not a
            // letter or digit, such as a space or a hyphen.
            if (i == 0 || !Character.isLetterOrDigit(t.charAt(i - 1))) {
                return true;
            }
        }
        return false;
    }
}
