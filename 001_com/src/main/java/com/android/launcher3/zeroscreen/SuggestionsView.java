/*
 * Suggestions page with a recent-contacts strip and a common-apps strip, each capped at 4 items
 * and shown with edge images off. setSearchListener builds the page: it inflates both strips into
 * their containers, registers the contacts strip with the loader, hooks both to one scroll
 * callback and loads contacts. refreshContacts, and any useful refreshApps, depend on that call
 * having run. The callback turns the strips' edge reports into the listener's scrollingAllowed
 * flag.
 */
package com.android.launcher3.zeroscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.android.launcher3.Launcher;
import com.android.launcher3.QuickPanel.CommonAppsView;
import com.android.launcher3.R;

/**
 * suggestion page for search
 * contacts
 * common apps
 */
public class SuggestionsView extends RelativeLayout{
    Launcher launcher;

    ContactsListView contactsList;
    CommonAppsView commonApps;
    RelativeLayout contactsContainer;
    RelativeLayout appsContainer;

    SearchTextWatcher.SearchListener searchListener;
    /**
     * Maps edge reports to the listener's flag. Per touch, ContactsListView sends the left report,
     * then the right one, then onPageShown on release, so the last call wins. For example,
     * mid-list the right report of true sets scrolling to false, and a release sets it back to
     * true.
     */
    ZeroScreenCallback scrollListener = new ZeroScreenCallback() {
        @Override
        public void onScrollingAllowedChanged(boolean changed) {
            searchListener.setScrollingAllowed(!changed);
        }

        @Override
        public void onSearchVisibilityChanged(boolean show) {
            searchListener.setScrollingAllowed(!show);
        }

        @Override
        public void onPageShown() {
            searchListener.setScrollingAllowed(true);
        }
    };

    public SuggestionsView(Context context) {
        this(context, null);
    }

    public SuggestionsView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SuggestionsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        launcher = (Launcher) context;
    }

    public void setSearchListener(SearchTextWatcher.SearchListener listener){
        this.searchListener = listener;
        contactsContainer = (RelativeLayout) findViewById(R.id.suggestions_contacts);
        appsContainer = (RelativeLayout) findViewById(R.id.suggestions_apps);

        // Inflated without attaching so it can be added to the container below.
        contactsList = (ContactsListView) LayoutInflater.from(getContext()).inflate(R.layout.custom_common_contacts, this, false);
        contactsContainer.addView(contactsList);
        // register clears the loader's other observers before adding the strip.
        contactsList.register();
        contactsList.setScrollListener(scrollListener);
        // Set before refreshContacts at the end, so the first load already uses the cap of 4.
        contactsList.setChildrenMaxNumber(4);

        commonApps = (CommonAppsView) LayoutInflater.from(getContext()).inflate(R.layout.quick_panel_common_apps, this, false);
        appsContainer.addView(commonApps);
        commonApps.setScrollListener(scrollListener);
        commonApps.setChildrenMaxNumber(4);
        // Searched for after the apps strip is added, so its title can be found and hidden.
        findViewById(R.id.common_apps_tittle).setVisibility(GONE);

        // Disabling edges makes both strips keep their edge images GONE.
        commonApps.disableEdges();
        contactsList.disableEdges();

        refreshContacts();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A release anywhere on the page lets the listener schedule the keyboard hide; the event
        // still goes on to the children.
        if(ev.getAction()== MotionEvent.ACTION_UP&&searchListener!=null) searchListener.onSearchTouched();
        return super.dispatchTouchEvent(ev);
    }

    public void refreshApps(){
        // Does nothing before setSearchListener has created the apps strip.
        if(commonApps!=null)commonApps.bindLauncher(launcher);
    }

    public void refreshContacts(){
        // No null check: calling this before setSearchListener throws NullPointerException.
        contactsList.loadContacts(launcher);
    }
}
