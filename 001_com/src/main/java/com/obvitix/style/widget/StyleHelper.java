package com.obvitix.style.widget;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.obvitix.style.AppResources;
import com.obvitix.style.theme.ThemeManager;

/**
 * An activity's styled action bar: title, up button, a container on the right, and the style's
 * colours. Built on ActionBarHelper.
 */
public class StyleHelper {

    private final ActionBarHelper helper = new ActionBarHelper();
    private Activity activity;

    /** Sets up the action bar; after this the window holds the title view (AppResources.Id.title). */
    public void attach(Activity activity, boolean tabsVisible, boolean backNavi) {
        this.activity = activity;
        helper.setupActionBar(activity, tabsVisible, backNavi);
    }

    /** Shows or hides the up button and applies the style's colours again. */
    public void applyStyle(Activity activity, boolean tabsVisible, boolean backNavi) {
        // The layout may have no up view; then only the colour is applied.
        View up = activity.findViewById(AppResources.Id.up);
        if (up != null) {
            up.setVisibility(backNavi ? View.VISIBLE : View.GONE);
        }
        // The colour is read at each call, so calling again picks up a changed theme.
        helper.setActionBarColor(ThemeManager.actionBarColor, activity);
    }

    /** The container on the right of the action bar. */
    public LinearLayout getActionBarLayout() {
        return helper.getRightContainer();
    }

    /** A new view in the container on the right of the action bar, for the screen's own actions. */
    public LinearLayout createActionBarView() {
        // Needs attach() first: the view is built on the attached activity.
        LinearLayout view = new LinearLayout(activity);
        // Wraps its content in width and fills the container's height; each new view goes after
        // the ones added before.
        helper.getRightContainer().addView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return view;
    }

    public void detach() {
        helper.detach();
    }
}
