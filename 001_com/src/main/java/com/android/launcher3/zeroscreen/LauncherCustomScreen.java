/*
 * Root view of the zero screen, which switches between a suggestions page and a search results
 * page. After inflation, init() must be called. It creates a SearchTextWatcher and attaches it as
 * the touch, focus and text listener, registers this view as the search listener of both pages,
 * then applies the current mode. onModeChanged shows exactly one page and records the mode in
 * status. Launcher scroll callbacks fade the screen and schedule hiding the keyboard, and children
 * toggle the scrollingAllowed flag that the launcher reads back.
 */
package com.android.launcher3.zeroscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.launcher3.Launcher;
import com.android.launcher3.R;

public  class LauncherCustomScreen extends RelativeLayout implements Launcher.ScrollCallback, SearchTextWatcher.SearchListener {
    SuggestionsView suggestionsView;
    SearchContentView searchContentView;

    EditText searchEdit;
    Button searchButton;

    SearchTextWatcher searchController;

    Launcher launcher;
    /**
     * Current mode. It is Normal after inflation and init, and refreshSuggestions and
     * onScrollStateChanged act only while it is Normal.
     */
    ScreenMode status;


    public ScreenMode getStatus(){
        return status;
    }

    public LauncherCustomScreen(Context context) {
        this(context, null);
    }

    public LauncherCustomScreen(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public LauncherCustomScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflating with a context that is not a Launcher throws ClassCastException here.
        launcher = (Launcher) context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        status = ScreenMode.Normal;
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchButton = (Button) findViewById(R.id.search_operation);
        suggestionsView = (SuggestionsView) findViewById(R.id.custom_suggestions);
        searchContentView = (SearchContentView) findViewById(R.id.custom_search_page);
        // Installs the callback below so text selection opens no action menu.
        searchEdit.setCustomSelectionActionModeCallback(selectionCallback);
    }


    /**
     * Written by the suggestions page through setScrollingAllowed and read back by the launcher
     * through isScrollingAllowed.
     */
    boolean scrollingAllowed = true;


    public void init() {
        status = ScreenMode.Normal;

        //initiate search listeners
        searchController = new SearchTextWatcher(this);
        // One watcher serves as touch, focus and text listener, so its text is what Search mode
        // queries.
        setOnTouchListener(searchController);
        searchEdit.setOnFocusChangeListener(searchController);
        searchEdit.addTextChangedListener(searchController);
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text passes through the text listener registered above like any
                // other edit.
                searchEdit.setText("");
            }
        });
        // Suggestions are wired before the search page. SuggestionsView's setup clears the
        // loader's observers, so this order keeps SearchContentView's registration in place.
        suggestionsView.setSearchListener(this);
        searchContentView.setSearchListener(this);

        // Applies the starting Normal mode: hides and clears the search page and refreshes
        // suggested apps.
        onModeChanged(getStatus());
    }

    @Override
    public void onModeChanged(ScreenMode mode) {
        switch (mode){
            case Normal:
                searchContentView.setVisibility(INVISIBLE);
                // Results are cleared when leaving search, so switching back starts from an empty
                // page.
                searchContentView.clearResults();
                suggestionsView.setVisibility(VISIBLE);
                suggestionsView.refreshApps();

                status = ScreenMode.Normal;
                searchButton.setVisibility(INVISIBLE);
                break;
            case Search:
                suggestionsView.setVisibility(INVISIBLE);
                searchContentView.setVisibility(VISIBLE);

                status = ScreenMode.Search;
                searchButton.setVisibility(VISIBLE);

                // Re-queries with the watcher's current text on every switch to Search, including
                // the ones SearchContentView posts after contact changes.
                searchContentView.search(searchController.getText());
                break;
            default:
                suggestionsView.setVisibility(VISIBLE);
                suggestionsView.refreshApps();

                status = ScreenMode.Normal;
        }
    }

    public void refreshSuggestions(){
        // The null check covers calls made before inflation has found the view.
        if(status==ScreenMode.Normal&&suggestionsView!=null)suggestionsView.refreshApps();
    }

    @Override
    public boolean isScrollingAllowed() {
        return this.scrollingAllowed;
    }

    @Override
    public void setScrollingAllowed(boolean allowable) {
        this.scrollingAllowed = allowable;
    }

    @Override
    public void onSearchTouched() {
        // Debounces hiding: each call cancels a pending hide and reschedules it 200 ms later, so a
        // burst of touches hides the keyboard once.
        removeCallbacks(hideKeyboardTask);
        postDelayed(hideKeyboardTask, 200);
    }


    public enum ScreenMode{Normal, Search}

    @Override
    public void onScrollStateChanged(boolean scrolling) {
        // Runs on both the start and the end of a scroll, but only in Normal mode.
        if(status == ScreenMode.Normal)suggestionsView.refreshApps();
    }

    @Override
    public void onScrollSettled() {

    }

    /**
     * Armed when progress passes strictly between 0.7 and 0.8; the next progress below 0.7
     * schedules the keyboard hide and disarms. For example, 0.75 arms it and a following 0.65
     * triggers onSearchTouched.
     */
    boolean keyboardHidePending = false;
    @Override
    public void onScrollProgress(float progress) {
        if(keyboardHidePending&&progress<0.7f){
            onSearchTouched();
            keyboardHidePending = false;
        }
        if(!keyboardHidePending&&progress<0.8f&&progress>0.7f){
            keyboardHidePending = true;
        }
        // Alpha follows progress only above 0, so at 0 the view keeps its last alpha.
        if(progress>0){
            setAlpha(progress);
        }
    }

    Runnable hideKeyboardTask = new Runnable() {
        @Override
        public void run() {
            InputMethodManager inputMethodManager = (InputMethodManager) launcher.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the search field's window token, so it hides the keyboard opened for that
            // field.
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    };



    /**
     * disable the context menu
     */
    ActionMode.Callback selectionCallback = new ActionMode.Callback() {

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Returning false aborts creation of the action mode, so the selection menu never
            // appears.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }
    };

}
