/*
 * Hosts the AppsHidePagedView grid inside a fixed-background frame, applies window insets as
 * content margins, and forwards show/hide transition callbacks to the grid. onFinishInflate looks
 * up the grid and the content, fake page and content page views that later calls use, so
 * setInsets, showContent and the transition callbacks rely on inflation having finished. The
 * grid's isShowing flag is switched on when a show starts and off when a hide ends.
 */
package com.android.launcher3;

import android.content.Context;
import android.graphics.Rect;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;

public class AppsHideTabHost extends FrameLayout implements
Insettable, TransitionListener{

    private Launcher launcher;


    private SpannableStringBuilder searchText = null;

    private AppsHidePagedView pagedView;

    private View contentPage;
    private View content;
    private View fakePage;

    private final Rect insets = new Rect();

    public AppsHideTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast needs a Launcher context; any other context throws ClassCastException.
        launcher = (Launcher)context;
        searchText = new SpannableStringBuilder();
        Selection.setSelection(searchText, 0);
    }

    void setContentTypeImmediate(PagedView.ContentType type) {
        pagedView.setContentType(type);
    }



    @Override
    public void setInsets(Rect insets) {
        if (insets == null) {
            return;
        }
        Log.i("AppsCustomizeTabHost", "Insets is top ="+insets.top);
        // A zero top or bottom inset is filled with the status-bar or navigation-bar height, which
        // is written into the caller's Rect as well.
        if(insets.top == 0){
            insets.top = Utils.getStatusBarHeight(getContext());
        }
        if(insets.bottom == 0){
            insets.bottom = Utils.navigationBarHeight;
        }
        this.insets.set(insets);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getLayoutParams();
        // All four sides become content margins, so the whole grid sits inside the insets.
        lp.topMargin =insets.top;
        lp.bottomMargin = insets.bottom;
        lp.leftMargin = insets.left;
        lp.rightMargin = insets.right;
        content.setLayoutParams(lp);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        pagedView = (AppsHidePagedView) findViewById(R.id.apps_customize_pane_content);

        content = findViewById(R.id.content);
        fakePage = findViewById(R.id.fake_page);
        contentPage = findViewById(R.id.content_page);

        // Backgrounds are set once here and do not depend on the theme type.
        fakePage.setBackgroundResource(R.drawable.quantum_panel_shape_half_transparent);
        contentPage.setBackgroundColor(getResources().getColor(android.R.color.transparent));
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
        pagedView.reset();
    }

    void releaseResources() {
        pagedView.releaseResources();
    }

    public void showContent(){
        // Does nothing unless the host is visible. Otherwise it loads the current page immediately
        // and then scrolls to it.
        if (getVisibility() == View.VISIBLE) {
            content.setVisibility(View.VISIBLE);
            pagedView.loadPage(pagedView.getCurrentPage(), true);
            pagedView.scrollToPage(pagedView.getCurrentPage());
        }
    }

    public ViewGroup getContent() {
        return pagedView;
    }

    public View getRevealView(){
        return fakePage;
    }

    @Override
    public void onShowStart(Launcher launcher, boolean animated, boolean toWorkspace) {
        pagedView.onShowStart(launcher, animated, toWorkspace);
        pagedView.isShowing = true;

        // Content is shown and scrolled only when the transition is not heading to the workspace.
        if (toWorkspace == false) {
            content.setVisibility(View.VISIBLE);
            pagedView.scrollToPage(pagedView.getCurrentPage());
        }
    }

    @Override
    public void onShowEnd(Launcher launcher, boolean animated, boolean toWorkspace) {
        pagedView.onShowEnd(launcher, animated, toWorkspace);
    }

    @Override
    public void onProgress(Launcher launcher, float mProgress) {
        pagedView.onProgress(launcher, mProgress);
    }

    @Override
    public void onHideEnd(Launcher launcher, boolean animated, boolean toWorkspace) {
        pagedView.onHideEnd(launcher, animated, toWorkspace);
        pagedView.isShowing = false;

        // The scroll and the accessibility announcement happen only on a hide that does not go to
        // the workspace; a hide to the workspace only clears isShowing.
        if (toWorkspace == false) {
            pagedView.scrollToPage(pagedView.getCurrentPage());

            AccessibilityManager am = (AccessibilityManager)
                    getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (am.isEnabled()) {
                // announce changes to the page description
                announceForAccessibility(pagedView.getCurrentPageDescription());
            }
        }
    }

}
