/*
 * Search results page with two four-column grids, one for contacts and one for apps. search(text)
 * sends the query both to the ContactsLoader singleton and to an AppSearchManager over the
 * launcher model's recent apps. Each result is cut to 8 entries and put into its adapter while
 * section titles and grids are shown or hidden. setSearchListener must run before search, because
 * it creates the app searcher and registers the view as a loader observer. On a contacts change
 * while visible, the view posts a Search mode change so its listener runs the query again. Touch
 * releases are reported to the listener, and item clicks launch the app or contact.
 */
package com.android.launcher3.zeroscreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.valvavio.launcher.model.HiddenAppItem;

import java.util.ArrayList;
import java.util.List;

/**
 * result page for search
 * contacts
 * apps
 */

public class SearchContentView extends RelativeLayout implements ContactsLoader.OnContactsChangedListener{
    Launcher launcher;
    RecyclerView contactsRecycler;
    RecyclerView appsRecycler;
    ItemAdapter contactAdapter;
    ItemAdapter appAdapter;
    TextView contactsTitle;
    TextView appsTitle;

    /**
     * Created in setSearchListener and dereferenced by search, so search must not run before that
     * call.
     */
    com.android.launcher3.allapps.AppSearchManager appSearcher;
    SearchTextWatcher.SearchListener searchListener;

    Handler handler = new Handler();
    /**
     * Cached app list the searcher filters. It is filled on the first non-empty query and emptied
     * when the query becomes empty, so the next query reloads it from the model.
     */
    ArrayList<HiddenAppItem> recentApps = new ArrayList<>();

    public SearchContentView(Context context) {
        this(context, null);
    }

    public SearchContentView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SearchContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflating with a context that is not a Launcher throws ClassCastException here.
        launcher = (Launcher) context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        contactsRecycler = (RecyclerView) findViewById(R.id.search_contacts);
        contactsTitle = (TextView) findViewById(R.id.search_contacts_tittle);
        contactsRecycler.setHasFixedSize(true);
        contactAdapter = new ItemAdapter(getContext(), new ContactHolderFactory());
        contactsRecycler.setAdapter(contactAdapter);
        // Four items per row in the contact grid.
        contactsRecycler.setLayoutManager(new MeasuringGridLayoutManager(getContext(), 4));
        contactsRecycler.setItemAnimator(new DefaultItemAnimator());
        contactsRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.right = 0;
                // Every contact item gets bottom row padding; top padding is added only when the
                // item's top differs from the parent's top.
                if(view.getTop()!=parent.getTop())outRect.top = launcher.getResources().getDimensionPixelOffset(R.dimen.widget_row_padding);
                outRect.bottom = launcher.getResources().getDimensionPixelOffset(R.dimen.widget_row_padding);
            }
        });

        appsRecycler = (RecyclerView) findViewById(R.id.search_apps);
        appsTitle = (TextView) findViewById(R.id.search_apps_tittle);
        appsRecycler.setHasFixedSize(true);
        appAdapter = new ItemAdapter(getContext(), new AppHolderFactory());
        appsRecycler.setAdapter(appAdapter);
        appsRecycler.setLayoutManager(new MeasuringGridLayoutManager(getContext(), 4));
        appsRecycler.setItemAnimator(new DefaultItemAnimator());
        appsRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.right = 0;
                // App items get row padding both above and below.
                outRect.top = launcher.getResources().getDimensionPixelOffset(R.dimen.widget_row_padding);
                outRect.bottom = launcher.getResources().getDimensionPixelOffset(R.dimen.widget_row_padding);
            }
        });
    }

    public void setSearchListener(SearchTextWatcher.SearchListener listener){
        this.searchListener = listener;
        // Each call builds a new app searcher. The observer added here survives only because
        // LauncherCustomScreen.init wires SuggestionsView first, whose setup clears the loader's
        // observers.
        appSearcher = new com.android.launcher3.allapps.AppSearchManager(null);
        ContactsLoader.getInstance(getContext().getApplicationContext()).addObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        ContactsLoader.getInstance(getContext().getApplicationContext()).removeObserver(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A release anywhere on the page lets the listener schedule the keyboard hide; the event
        // is still dispatched normally.
        if(ev.getAction()== MotionEvent.ACTION_UP&&searchListener!=null) searchListener.onSearchTouched();
        return super.dispatchTouchEvent(ev);
    }

    public void search(CharSequence text){
        // A null or empty query runs no searches. It clears both grids and the app cache.
        if(text==null||text.toString().equals("")){
            clearResults();
            recentApps.clear();
            return ;
        }

        // The contacts query returns through a listener with the handler passed here, so its grid
        // can update before or after the app results.
        ContactsLoader.getInstance(getContext()).searchContacts(handler, text.toString(), new ContactsLoader.OnContactsResultListener() {
            @Override
            public void onResult(List<ContactInfo> contacts) {
                // A null result leaves the grid unchanged. Otherwise, for example, 12 matches
                // become the first 8, and 0 matches hide the contact title and grid.
                if(contacts!=null) {
                    ArrayList<ContactInfo> items = new ArrayList<>();
                    for (ContactInfo contact : contacts) {
                        items.add(contact);
                        if (items.size() == 8) break;
                    }
                    if(items.size()>0) {
                        // Visibility changes only from GONE, so an already visible section is not
                        // touched again.
                        if(contactsTitle.getVisibility()==GONE)contactsTitle.setVisibility(VISIBLE);
                        if(contactsRecycler.getVisibility()==GONE)contactsRecycler.setVisibility(VISIBLE);
                    }else{
                        contactsTitle.setVisibility(GONE);
                        contactsRecycler.setVisibility(GONE);
                    }
                    contactAdapter.setItems(items);
                }
            }
        });

        // Reloads only when the cache is empty; if the model has no recent apps, this repeats on
        // every query.
        if(recentApps.size()==0)loadRecentApps();
        appSearcher.setApps(recentApps);
        appSearcher.search(text.toString(), new com.android.launcher3.allapps.AppSearchAlgorithm.Callbacks() {
            @Override
            public void onSearchResult(String query, ArrayList<HiddenAppItem> _items) {
                if(_items!=null) {
                    ArrayList<HiddenAppItem> items = new ArrayList<>();
                    for (HiddenAppItem item : _items) {
                        items.add(item);
                        if (items.size() == 8) break;
                    }

                    // When the app grid goes from GONE to VISIBLE, the contact section is hidden,
                    // so contacts show only if their result lands after that switch.
                    if(items.size()>0) {
                        if(appsRecycler.getVisibility()==GONE) {
                            appsTitle.setVisibility(VISIBLE);
                            appsRecycler.setVisibility(VISIBLE);

                            //whenever appsRecycler become visible, hide contacts
                            contactsTitle.setVisibility(GONE);
                            contactsRecycler.setVisibility(GONE);
                        }
                    }else{
                        // Going from results to none hides both sections, whatever the contact
                        // result was.
                        if(appsRecycler.getVisibility()==VISIBLE) {
                            appsTitle.setVisibility(GONE);
                            appsRecycler.setVisibility(GONE);

                            //whenever appsRecycler become gone, make sure contacts is also gone
                            contactsTitle.setVisibility(GONE);
                            contactsRecycler.setVisibility(GONE);
                        }
                    }
                    // Raw cast so the app list fits the adapter's item type.
                    appAdapter.setItems((ArrayList)items);
                }
            }

            @Override
            public void clearSearchResult() {

            }

            @Override
            public boolean isSearching() {
                // Always reports no search in progress.
                return false;
            }
        });
    }

    private void loadRecentApps() {
        recentApps.clear();
        // Replaces the cache with the model's recent apps, the only apps this page can find.
        recentApps.addAll(launcher.getModel().getRecentApps());
    }

    public void clearResults(){
        // Empties the adapter's own item list in place and hides the section; adapters without a
        // list are skipped.
        if(contactAdapter!=null&&contactAdapter.getItems()!=null) {
            contactAdapter.getItems().clear();
            contactAdapter.notifyDataSetChanged();
            contactsTitle.setVisibility(GONE);
            contactsRecycler.setVisibility(GONE);
        }
        if(appAdapter!=null&&appAdapter.getItems()!=null){
            appAdapter.getItems().clear();
            appAdapter.notifyDataSetChanged();
            appsTitle.setVisibility(GONE);
            appsRecycler.setVisibility(GONE);
        }
    }

    @Override
    public void onChanged() {
        // Acts only while this page is visible and the launcher shows the custom screen. The mode
        // change is posted to the view's queue, and searchListener is set because registration
        // happens in setSearchListener.
        if(getVisibility()==VISIBLE&&launcher.isCustomScreenShowing()) post(new Runnable() {
            @Override
            public void run() {
                searchListener.onModeChanged(LauncherCustomScreen.ScreenMode.Search);
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // view holders
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private class AppHolderFactory implements ItemAdapter.ViewHolderFactory{
        @Override
        public ItemAdapter.ItemViewHolder createHolder(View view) {
            return new ItemAdapter.ItemViewHolder(view) {
                HiddenAppItem item;
                @Override
                protected void onItemClick() {
                    // Starts the app, then records the launch of its component with the model's
                    // usage tracker.
                    launcher.startActivity(item.getIntent());
                    launcher.getModel().getUsageTracker().recordLaunch(launcher, item.component);
                }

                @Override
                protected void bindData(Object o) {
                    item = (HiddenAppItem) o;
                    // App holders get a bitmap, unlike contact holders, which get a drawable icon.
                    bitmap = item.iconBitmap;
                    label = item.title.toString();
                }
            };
        }
    }

    private class ContactHolderFactory implements ItemAdapter.ViewHolderFactory{
        @Override
        public ItemAdapter.ItemViewHolder createHolder(View view) {
            return new ItemAdapter.ItemViewHolder(view) {
                ContactInfo contact;
                @Override
                protected void onItemClick() {
                    // Any exception from the contact's intent falls back to a direct ACTION_CALL
                    // on a tel: URI built from its phone number.
                    try {
                        launcher.launchFromView(view, contact.getIntent(), null);
                    }catch (Exception e){
                        e.printStackTrace();
                        Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+contact.getPhoneNumber()));
                        launcher.startActivity(call);
                    }
                }

                @Override
                protected void bindData(Object o) {
                    contact = (ContactInfo) o;
                    icon = contact.getIcon();
                    label = contact.getName();
                }
            };
        }
    }
}
