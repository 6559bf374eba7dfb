/*
 * Children are laid out side by side, each one the pager's full width, and the scroll position
 * shows the page at currentPage. The flow runs from setApps or refreshSearchPage to refreshPages.
 * That call recounts the pages from the apps list, rebuilds one AppPage per page and calls the
 * subclass's bindPage for each. While updating is set by an animated show, refreshPages only
 * raises place, and onShowEnd replays the refresh. A horizontal drag beyond the touch slop is
 * taken from the children and moves the pager by one page.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.valvavio.launcher.model.HiddenAppItem;
import com.valvavio.launcher.model.external.ComponentKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Pages side by side, each as large as the view; a horizontal swipe moves to the next or the
 * previous page. A pager of apps (the drawer) lays its apps out on pages of cellCountX by
 * cellCountY cells, bound by its subclass's bindPage.
 */
public class PagedView extends ViewGroup implements View.OnLongClickListener, View.OnTouchListener,
        View.OnKeyListener {

    /** What a pager of the drawer shows. */
    public enum ContentType {Applications, Widgets}

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private int currentPage;
    private float downX;
    private final int touchSlop;

    /** The apps shown: the whole list (appsSnapshot) or search results. */
    protected ArrayList<HiddenAppItem> apps = new ArrayList<>();
    /**
     * Starts as the same list object as apps. setSearchResults replaces only apps, so this field
     * keeps the whole list.
     */
    protected ArrayList<HiddenAppItem> appsSnapshot = apps;
    /** The whole list's apps by component and user. */
    protected final Map<ComponentKey, HiddenAppItem> appsByKey = new HashMap<ComponentKey, HiddenAppItem>() {
        // Every lookup clears the map and refills it from appsSnapshot, so the map always matches
        // the current whole list. Each lookup costs one pass over the apps, an entry put in
        // directly is lost on the next get, and with duplicate keys the later app wins.
        @Override
        public HiddenAppItem get(Object key) {
            clear();
            for (HiddenAppItem app : appsSnapshot) {
                put(new ComponentKey(app.component, app.user), app);
            }
            return super.get(key);
        }
    };
    protected int cellCountX;
    protected int cellCountY;
    protected int pageWidth;
    protected int pageHeight;
    protected int pageCount;
    protected int targetPage;
    public boolean isShowing;
    /** While set (during a transition) a refresh only raises place, and runs when it ends. */
    protected boolean updating;
    protected boolean place;
    protected final LayoutInflater inflater;
    protected final Launcher launcher;
    private ContentType contentType = ContentType.Applications;

    public PagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        inflater = LayoutInflater.from(context);
        // Stays null when the context is not a Launcher, so code using launcher must check for
        // that.
        launcher = context instanceof Launcher ? (Launcher) context : null;
        cellCountX = LauncherConstants.getCellCountX();
        cellCountY = LauncherConstants.getCellCountY();
    }

    /** Shows these apps, all of them. */
    void setApps(ArrayList<HiddenAppItem> list) {
        apps = list;
        appsSnapshot = list;
        refreshPages();
    }

    protected void updatePageLayout(int pageWidth, int pageHeight) {
    }

    protected void bindPage(int page, boolean immediate) {
    }

    protected void sortApps() {
    }

    protected void updatePageCount() {
        // Example: 30 apps on a 4×5 grid gives 30 / 20 = 1.5, rounded up to 2 pages; an empty list
        // gives 0 pages.
        pageCount = (int) Math.ceil((float) apps.size() / (cellCountX * cellCountY));
    }

    protected void refreshPages() {
        if (updating) {
            place = true;
        } else {
            updatePageCount();
            rebuildPages();
            place = false;
        }
    }

    /** Makes pageCount pages and binds each. */
    protected void rebuildPages() {
        // Old pages are removed first so that new pages are not added after stale ones; each page
        // is bound right after it is added.
        removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            AppPage page = new AppPage(getContext());
            page.setGridSize(cellCountX, cellCountY);
            addView(page);
            bindPage(i, true);
        }
        // Clamps the kept page index to the new page count; with no pages, max(0, -1) gives 0.
        setCurrentPage(currentPage);
    }

    protected void notifyPagesChanged() {
        requestLayout();
        invalidate();
    }

    protected int pageIndexFor(int page) {
        // Example: with 3 pages, 5 becomes 2 and -1 becomes 0; with 0 pages, the result is 0.
        return Math.max(0, Math.min(page, pageCount - 1));
    }

    protected void snapToPage(int page, boolean animate) {
        setCurrentPage(page);
    }

    public void scrollToPage(int page) {
        setCurrentPage(page);
    }

    public View getPageAt(int index) {
        return getChildAt(index);
    }

    /** The section an app's title falls in: its first letter, or "#". */
    protected String getSection(String section) {
        // Example: "apple" gives "A"; null or "" gives "#".
        return section == null || section.isEmpty() ? "#" : section.substring(0, 1).toUpperCase();
    }

    public void setContentType(ContentType type) {
        contentType = type;
    }

    public void reset() {
        setCurrentPage(0);
    }

    public void releaseResources() {
        removeAllViews();
    }

    public void loadPage(int page, boolean immediate) {
        // Pages that have not been created yet are ignored rather than bound.
        if (page < getChildCount()) {
            bindPage(page, immediate);
        }
    }

    public CharSequence getCurrentPageDescription() {
        // One-based for display, e.g. "2 / 5"; with no pages it reads "1 / 0".
        return (currentPage + 1) + " / " + getChildCount();
    }

    /** The whole list of apps. */
    public ArrayList<HiddenAppItem> getApps() {
        return appsSnapshot;
    }

    public void setSearchResults(ArrayList<HiddenAppItem> results) {
        // Nothing is redrawn until refreshSearchPage rebuilds the pages.
        apps = results;
    }

    /** Shows the apps set, from the first page. */
    public void refreshSearchPage() {
        currentPage = 0;
        refreshPages();
    }

    public void onShowStart(Launcher launcher, boolean animated, boolean toWorkspace) {
        updating = animated;
    }

    public void onShowEnd(Launcher launcher, boolean animated, boolean toWorkspace) {
        // Must be cleared before the replay; otherwise refreshPages would only raise place again.
        updating = false;
        if (place) {
            refreshPages();
        }
    }

    public void onProgress(Launcher launcher, float progress) {
    }

    public void onHideEnd(Launcher launcher, boolean animated, boolean toWorkspace) {
        onShowEnd(launcher, animated, toWorkspace);
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int page) {
        // Example: with 3 pages and a width of 1080, page 7 clamps to 2 and scrolls to x = 2160.
        // Before the first layout the width is 0, so onLayout scrolls again.
        currentPage = Math.max(0, Math.min(page, getChildCount() - 1));
        targetPage = currentPage;
        scrollTo(currentPage * getWidth(), 0);
    }

    public int getChildHeight() {
        return getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // updatePageLayout runs only when the size changes, not on every measure pass.
        if (width != getMeasuredWidth() || height != getMeasuredHeight()) {
            setMeasuredDimension(width, height);
            updatePageLayout(width, height);
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        // Set again on every pass because onMeasure must always record a measured size.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Page i spans x from i·width to (i+1)·width; with a width of 1080, page 1 covers 1080
            // to 2160.
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
        // Re-scrolls so that the current page stays in view after a resize.
        scrollTo(currentPage * width, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        // Only a move farther from the down point than the touch slop is stolen, so children still
        // get taps and small moves.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop) {
                    // Example: down at 500 and up at 200 gives dx = -300, so the pager moves to
                    // the next page; swiping right moves back, and setCurrentPage's clamp stops it
                    // at either end.
                    setCurrentPage(currentPage + (dx < 0 ? 1 : -1));
                }
                return true;
            default:
                // Consuming every action keeps the rest of the gesture coming to this view.
                return true;
        }
    }
}
