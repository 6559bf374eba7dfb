package com.android.launcher3.allapps;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.android.launcher3.R;
import com.android.launcher3.searchbar.DefaultSearchBarFactory;
import com.android.launcher3.searchbar.SearchBarFactory;
import com.valvavio.launcher.model.HiddenAppItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The drawer's search: the text typed in its search bar's field narrows the apps to those whose title
 * has a word starting with it, and an emptied field shows them all again.
 */
public class SearchController implements TextWatcher, AllAppsSearchEditView.OnBackKeyListener {

    /** Told of the apps that match, and when the search is cleared. */
    public interface Callback {
        void onSearchResult(String query, ArrayList<HiddenAppItem> apps);

        void onSearchCleared();

        boolean isSearchEmpty();
    }

    private final Context context;
    private ArrayList<HiddenAppItem> apps;
    private Callback callback;
    private AllAppsSearchEditView input;

    public SearchController(Context context) {
        this.context = context;
    }

    public void initialize(ArrayList<HiddenAppItem> apps, Callback callback) {
        this.apps = apps;
        this.callback = callback;
    }

    /** The default search bar, whose field searches the drawer. */
    public View createSearchBar(ViewGroup parent) {
        return createSearchBar(parent, SearchBarFactory.SearchBarType.DEFAULT_SEARCH_BAR);
    }

    /**
     * A search bar of the given type: a tap starts the search activity, and the text typed in its
     * field searches the drawer.
     */
    public View createSearchBar(ViewGroup parent, SearchBarFactory.SearchBarType type) {
        View bar = new DefaultSearchBarFactory().createSearchBar(context, null, type);
        // Search is wired only when the bar's input field is an AllAppsSearchEditView. Otherwise
        // the bar is returned as is and the earlier input is kept.
        if (bar != null && bar.findViewById(R.id.search_bar_input) instanceof AllAppsSearchEditView) {
            input = (AllAppsSearchEditView) bar.findViewById(R.id.search_bar_input);
            // Each edit reaches afterTextChanged and runs a search, and the back key clears the
            // field.
            input.addTextChangedListener(this);
            input.setOnBackKeyListener(this);
        }
        return bar;
    }

    public void updateApps(ArrayList<HiddenAppItem> apps) {
        this.apps = apps;
        // A live query is rerun against the new list so the results stay current; an empty field
        // is left alone.
        if (input != null && input.length() > 0) {
            search(input.getText().toString());
        }
    }

    public void onHideComplete() {
        resetSearch();
    }

    public void resetSearch() {
        if (input != null) {
            // Emptying the text fires afterTextChanged, which reports onSearchCleared.
            input.setText("");
            input.clearFocus();
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }

    public boolean isSearchFocused() {
        return input != null && input.isFocused();
    }

    public void focusSearchField() {
        if (input != null) {
            input.requestFocus();
        }
    }

    /** Whether a word of the title starts with the query, ignoring case. */
    public static boolean matches(CharSequence title, String query) {
        // Unlike AppSearchAlgorithm.matches, a null title becomes "null" and a blank query matches
        // any title. search() filters out blank queries before calling this.
        String t = String.valueOf(title).toLowerCase(Locale.getDefault());
        String q = query.trim().toLowerCase(Locale.getDefault());
        for (int i = t.indexOf(q); i >= 0; i = t.indexOf(q, i + 1)) {
            if (i == 0 || !Character.isLetterOrDigit(t.charAt(i - 1))) {
                return true;
            }
        }
        return false;
    }

    void search(String query) {
        // A blank query shows all apps through onSearchCleared rather than a list that matches
        // everything.
        if (query.trim().isEmpty()) {
            callback.onSearchCleared();
            return;
        }
        ArrayList<HiddenAppItem> result = new ArrayList<>();
        // initialize must have set apps before the first edit. The result keeps the apps' order,
        // and the callback gets the query as typed, untrimmed.
        for (HiddenAppItem app : apps) {
            if (matches(app.title, query)) {
                result.add(app);
            }
        }
        callback.onSearchResult(query, result);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        search(s.toString());
    }

    @Override
    public void onBack() {
        resetSearch();
    }
}
