/*
 * Frames the all-apps grid with a search bar, a page indicator and an empty-results text, and
 * keeps them in step with window insets, the theme and show/hide transitions. onFinishInflate
 * finds the child views and builds one divider Paint that it shares with AllAppsPagedView.
 * setSearchBarController must be called before key events or a hide to the workspace arrive,
 * because both use searchController directly. Typed characters collect in searchText until the
 * search field takes focus. SearchController reports back through onSearchResult and
 * onSearchCleared, which swap the pane's search results and toggle the empty text.
 */
package com.android.launcher3;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.InsetDrawable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.method.TextKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.allapps.SearchController;
import com.android.launcher3.searchbar.SearchBarFactory;
import com.valvavio.launcher.model.HiddenAppItem;
import com.valvavio.launcher.model.external.ImageHelper;

import java.util.ArrayList;

public class AllAppsTabHost extends FrameLayout implements
        Insettable, SearchController.Callback, TransitionListener{

    private Launcher launcher;

    public SearchController searchController;
    private View searchBarView; // search bar
    private ViewGroup searchBoxContainer; // search bar layout
    /**
     * Buffer that receives characters typed while the search field lacks focus; its caret is put
     * back at 0 after each reset.
     */
    private SpannableStringBuilder searchText = null;
    /**
     * False until a non-empty result arrives, so isSearchEmpty reports true before any search.
     */
    private boolean hasSearchResults;

    private AllAppsPagedView appsPane;
    private View pageIndicator; // page indicator for all apps
    private TextView emptyText;

    private View contentPage;
    private View content;
    private View fakePage;

    private Paint dividerPaint = null;
    private final Rect insets = new Rect();

    public AllAppsTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast needs the view to be inflated with a Launcher context; any other context throws
        // ClassCastException.
        launcher = (Launcher)context;
        searchText = new SpannableStringBuilder();
        // TextKeyListener edits the buffer at its selection, so a caret is placed at 0 up front.
        Selection.setSelection(searchText, 0);
    }

    void setContentTypeImmediate(PagedView.ContentType type) {
        appsPane.setContentType(type);
    }



    @Override
    public void setInsets(Rect insets) {
        if (insets == null) {
            return;
        }
        Log.i("AppsCustomizeTabHost", "Insets is top ="+insets.top);
        // A zero top or bottom inset is replaced with the status-bar or navigation-bar height. The
        // value is written into the caller's Rect as well.
        if(insets.top == 0){
            insets.top = Utils.getStatusBarHeight(getContext());
        }
        if(insets.bottom == 0){
            insets.bottom = Utils.navigationBarHeight;
        }
        this.insets.set(insets);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getLayoutParams();
        // Only the side insets go to content. The top inset becomes the search container's top
        // margin and the bottom inset the indicator's margin. content is found in onFinishInflate,
        // so this call relies on inflation having finished.
        lp.topMargin = 0;
        lp.bottomMargin = 0;
        lp.leftMargin = insets.left;
        lp.rightMargin = insets.right;
        content.setLayoutParams(lp);

        // Search box margins are applied only after setSearchBarController has created a bar.
        if(searchBarView != null){
            LinearLayout.LayoutParams searchBoxContainerLp = (LinearLayout.LayoutParams) searchBoxContainer
                    .getLayoutParams();
            searchBoxContainerLp.leftMargin = this.insets.left;
            searchBoxContainerLp.topMargin = this.insets.top;
            searchBoxContainerLp.rightMargin = this.insets.right;
            searchBoxContainer.requestLayout();
        }

        if(pageIndicator != null){
            LinearLayout.LayoutParams pageIndicatorLp = (LinearLayout.LayoutParams)
                    pageIndicator.getLayoutParams();
            // The indicator sits 10 px above the bottom inset: a 48 px inset gives a 58 px margin.
            pageIndicatorLp.bottomMargin = insets.bottom + 10;
            pageIndicator.setLayoutParams(pageIndicatorLp);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        appsPane = (AllAppsPagedView) findViewById(R.id.apps_customize_pane_content);

        content = findViewById(R.id.content);
        fakePage = findViewById(R.id.fake_page);
        contentPage = findViewById(R.id.content_page);

        // apps page indicator
        pageIndicator = findViewById(R.id.apps_customize_page_indicator);

        // Focus that lands on the search container is passed to the apps pane.
        OnFocusChangeListener focusListener = new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    appsPane.requestFocus();
                }
            }
        };

        // search bar
        searchBoxContainer = (ViewGroup) findViewById(R.id.search_box_container);
        searchBoxContainer.setOnFocusChangeListener(focusListener);

        // One Paint, 1 dp wide, is created and handed to the pane. The theme branches here and in
        // applyTheme change the color of this same object.
        if(dividerPaint == null){
            dividerPaint = new Paint();
            float gray = ImageHelper.dpToPx(1, getResources().getDisplayMetrics());
            dividerPaint.setStrokeWidth(gray);
            dividerPaint.setAntiAlias(true);
        }
        appsPane.setPredictedAppsDividerPaint(dividerPaint);

        // Theme values other than 0, 1 and 2 leave the inflated backgrounds and the Paint's
        // default color.
        if (LauncherConstants.getThemeType() == 0) {
            contentPage.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            fakePage.setBackgroundResource(R.drawable.quantum_panel_shape_half_transparent);
            content.setBackground(null);
            dividerPaint.setColor(0x40ffffff);
        } else if (LauncherConstants.getThemeType() == 1) {
            int margin = launcher.getDeviceProfile().sideMargin;
            // Each view gets its own drawable from the shared constant state, so the two
            // backgrounds keep separate per-drawable state such as bounds.
            InsetDrawable mPanelContentBg = new InsetDrawable(getResources().getDrawable(
                    R.drawable.quantum_panel_shape), margin, 0, margin, 0);
            contentPage.setBackground(mPanelContentBg.getConstantState().newDrawable());
            fakePage.setBackground(mPanelContentBg.getConstantState().newDrawable());
            content.setBackground(null);
            dividerPaint.setColor(0x40000000);
        }else if (LauncherConstants.getThemeType() == 2) {
            content.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
            fakePage.setBackgroundResource(R.drawable.quantum_panel_shape_dark);
            content.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
            dividerPaint.setColor(0x40ffffff);
        }

        emptyText = (TextView) findViewById(R.id.empty_text);
    }

    public PagedView.ContentType parseContentType(String modeStr) {
        // Any other string falls back to Applications; contentTypeToName maps back the same way.
        if (modeStr.equals("APPS")) {
            return PagedView.ContentType.Applications;
        } else if (modeStr.equals("WIDGETS")) {
            return PagedView.ContentType.Widgets;
        }
        return PagedView.ContentType.Applications;
    }

    public String contentTypeToName(PagedView.ContentType type) {
        if (type == PagedView.ContentType.Applications) {
            return "APPS";
        } else if (type == PagedView.ContentType.Widgets) {
            return "WIDGETS";
        }
        return "APPS";
    }

    @Override
    public int getDescendantFocusability() {
        // While the host is not visible, its descendants cannot take focus.
        if (getVisibility() != View.VISIBLE) {
            return ViewGroup.FOCUS_BLOCK_DESCENDANTS;
        } else {
            return super.getDescendantFocusability();
        }
    }

    void resetPages() {
        appsPane.reset();
    }

    void releaseResources() {
        appsPane.releaseResources();
    }

    public void showContent(){
        // Does nothing unless the host is visible. Otherwise it loads the current page immediately
        // and then scrolls to it.
        if (getVisibility() == View.VISIBLE) {
            content.setVisibility(View.VISIBLE);
            appsPane.loadPage(appsPane.getCurrentPage(), true);
            appsPane.scrollToPage(appsPane.getCurrentPage());
        }
    }

    public ViewGroup getContent() {
        return appsPane;
    }

    public View getSearchBarView() {
        return searchBarView;
    }
    
    public View getRevealView(){
        return fakePage;
    }

    @Override
    public void onShowStart(Launcher launcher, boolean animated, boolean toWorkspace) {
        appsPane.onShowStart(launcher, animated, toWorkspace);
        // isShowing is read by AllAppsPagedView.updatePageLayout when it snaps to the target page.
        appsPane.isShowing = true;

        // Content is shown and scrolled only when the transition is not heading to the workspace.
        if (toWorkspace == false) {
            content.setVisibility(View.VISIBLE);
            appsPane.scrollToPage(appsPane.getCurrentPage());
        }
    }

    @Override
    public void onShowEnd(Launcher launcher, boolean animated, boolean toWorkspace) {
        appsPane.onShowEnd(launcher, animated, toWorkspace);
    }

    @Override
    public void onProgress(Launcher launcher, float mProgress) {
        appsPane.onProgress(launcher, mProgress);
    }

    @Override
    public void onHideEnd(Launcher launcher, boolean animated, boolean toWorkspace) {
        appsPane.onHideEnd(launcher, animated, toWorkspace);
        appsPane.isShowing = false;

        // A hide to the workspace tells the search controller the hide is complete, which needs
        // searchController to be set.
        if (toWorkspace == true) {
            // Back to workspace
            searchController.onHideComplete();
        }

        if (toWorkspace == false) {
            appsPane.scrollToPage(appsPane.getCurrentPage());

            // On a hide that does not go to the workspace, the current page description is
            // announced if accessibility is enabled.
            AccessibilityManager am = (AccessibilityManager)
                    getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (am.isEnabled()) {
                // announce changes to the page description
                announceForAccessibility(appsPane.getCurrentPageDescription());
            }
        }
    }

    private void setVisibilityOfSiblingsWithLowerZOrder(int visibility) {
        // Walks the parent's children in index order and stops at this view, so only children
        // placed before it change, and GONE children stay GONE. Index order matches z-order only
        // without a custom drawing order, hence the exception.
        final ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) return;

        final int childCount = parent.getChildCount();
        if (isChildrenDrawingOrderEnabled()) {
            throw new RuntimeException("Failed; can't get z-order of views");
        } else {
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                if (child == this) {
                    return;
                }
                if (child.getVisibility() != GONE) {
                    child.setVisibility(visibility);
                }
            }
        }
    }

    public void setSearchBarController(SearchController searchbarController) {

        searchController = searchbarController;
        // The controller gets the pane's app list and this host as its callback before any bar is
        // built.
        searchController.initialize(appsPane.getApps(), this);
        final View searchBar;
        // Themes 0 and 2 use the default bar with hint-colored empty text. Every other theme value
        // gets GOOGLE_SEARCH_BAR with gray text.
        if (LauncherConstants.getThemeType() == 0
                ||LauncherConstants.getThemeType() == 2) {
            searchBar = searchController.createSearchBar(searchBoxContainer);
            emptyText.setTextColor(getResources().getColor(R.color.all_apps_search_text_hint_color));

        } else {
            searchBar = searchController.createSearchBar(searchBoxContainer,
                    SearchBarFactory.SearchBarType.GOOGLE_SEARCH_BAR);

            emptyText.setTextColor(Color.GRAY);
        }

        int margin = launcher.getDeviceProfile().sideMargin;
        // The same sideMargin insets the theme 1 panel background.
        this.searchBoxContainer.setPadding(margin, 0, margin, 0);

        
        searchBoxContainer.addView(searchBar);
        if (LauncherConstants.isSearchBarVisible()) {
            searchBoxContainer.setVisibility(VISIBLE);
        } else {
            searchBoxContainer.setVisibility(GONE);
        }
        this.searchBarView = searchBar;
    }

    public void refreshApps() {
        if (searchController != null) {
            searchController.updateApps(appsPane.getApps());
        }
    }

    public void cancelSearch() {
        if (searchController != null) {
            searchController.resetSearch();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Needs searchController to be set. A printable, non-space key pressed while search is
        // unfocused goes into searchText, and a non-empty buffer focuses the search field, which
        // then takes the key.
        if (!searchController.isSearchFocused()) {
            // Check if a key has been typed that should start a search
            boolean shouldProcessKey = (event.getAction() == KeyEvent.ACTION_DOWN) &&
                    ((event.getUnicodeChar() > 0) &&
                    !Character.isWhitespace(event.getUnicodeChar()) &&
                    !Character.isSpaceChar(event.getUnicodeChar()));  // 匹配输入的是否为字符
            // Only ACTION_DOWN with a non-zero Unicode value that is neither whitespace nor a
            // space character qualifies, so keys such as arrows, Enter and space pass through
            // untouched.
            if (shouldProcessKey) {
                // Append the key to the query string
                if (TextKeyListener.getInstance().onKeyDown(this, searchText,
                        event.getKeyCode(), event) && searchText.length() > 0) {
                    searchController.focusSearchField();
                }

            }
        }
        // The event is then dispatched normally either way. If that throws, the exception is
        // dropped and the event counts as handled.
        boolean handled = true;
        try {
            handled = super.dispatchKeyEvent(event);
        } catch (Exception e) {

        }

        return handled;
    }
    @Override
    public void onSearchResult(String query, ArrayList<HiddenAppItem> apps) {
        // A null list is ignored. An empty list shows the no-results text formatted with the query
        // and hides the pane with INVISIBLE, which keeps its layout space.
        if (apps != null) {
            if (apps.isEmpty()) {
                String txt = getResources().getString(R.string.all_apps_no_search_results);
                emptyText.setText(String.format(txt, query));
                emptyText.setVisibility(VISIBLE);
                appsPane.setVisibility(INVISIBLE);
            } else {
                emptyText.setVisibility(GONE);
                appsPane.setVisibility(VISIBLE);
            }
            hasSearchResults = !apps.isEmpty();
            // Results go to the pane even when empty, so its search page is rebuilt to match.
            appsPane.setSearchResults(apps);
            appsPane.refreshSearchPage();
        }

    }

    @Override
    public void onSearchCleared() {
        emptyText.setVisibility(GONE);
        appsPane.setVisibility(VISIBLE);
        // Clearing restores the full app list as the pane's search results and empties the typing
        // buffer with its caret back at 0, so the next typed key starts a new query.
        appsPane.setSearchResults(appsPane.getApps());
        appsPane.refreshSearchPage();
        searchText.clear();
        searchText.clearSpans();
        Selection.setSelection(searchText, 0);
    }

    @Override
    public boolean isSearchEmpty() {
        return !hasSearchResults;
    }

    @SuppressWarnings("deprecation")
    public void refreshSearchBox() {
        if (searchBoxContainer != null && searchController != null) {
            // The old bar is removed and a new one is built with the same theme rule as
            // setSearchBarController. When the setting is off, the container keeps its current
            // visibility.
            searchBoxContainer.removeView(searchBarView);
            final View searchBar;
            if (LauncherConstants.getThemeType() == 0
                    || LauncherConstants.getThemeType() == 2) {
                searchBar = searchController.createSearchBar(searchBoxContainer);
            } else {
                searchBar = searchController.createSearchBar(searchBoxContainer,
                        SearchBarFactory.SearchBarType.GOOGLE_SEARCH_BAR);
            }
            searchBoxContainer.addView(searchBar);
            this.searchBarView = searchBar;
            if (LauncherConstants.isSearchBarVisible()) {
                searchBoxContainer.setVisibility(VISIBLE);
            }
            searchBoxContainer.requestLayout();
        }
    }

    /**
     * Rebuilds the search bar first, then repeats the inflation-time theme styling and also sets
     * the empty text color. The pane sees the new divider color through the shared Paint.
     */
    public void applyTheme() {
        refreshSearchBox();
        if (LauncherConstants.getThemeType() == 0) {
            contentPage.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            fakePage.setBackgroundResource(R.drawable.quantum_panel_shape_half_transparent);
            content.setBackground(null);
            dividerPaint.setColor(0x40ffffff);
            emptyText.setTextColor(getResources().getColor(R.color.all_apps_search_text_hint_color));
        } else if (LauncherConstants.getThemeType() == 1) {
            int margin = launcher.getDeviceProfile().sideMargin;
            InsetDrawable mPanelContentBg = new InsetDrawable(getResources().getDrawable(
                    R.drawable.quantum_panel_shape), margin, 0, margin, 0);
            contentPage.setBackground(mPanelContentBg.getConstantState().newDrawable());
            fakePage.setBackground(mPanelContentBg.getConstantState().newDrawable());
            content.setBackground(null);
            dividerPaint.setColor(0x40000000);
            emptyText.setTextColor(Color.GRAY);
        }else if (LauncherConstants.getThemeType() == 2) {
            content.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
            contentPage.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
            fakePage.setBackgroundResource(R.drawable.quantum_panel_shape_dark);
            dividerPaint.setColor(0x40ffffff);
            emptyText.setTextColor(getResources().getColor(R.color.all_apps_search_text_hint_color));
        }
    }
}
