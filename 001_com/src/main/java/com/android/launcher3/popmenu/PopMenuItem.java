/*
 * Holds one pop menu row: its icon, its title, the category reported when it is clicked, and its
 * action. Each constructor sets either an intent or a click listener and leaves the other null,
 * which decides the branch PopMenuGroup.onClick takes.
 */
package com.android.launcher3.popmenu;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 弹出菜单选项
 */
public class PopMenuItem {
    private Drawable icon; // menu item icon
    private String title; // menu item text
    private Intent intent; // intent with activity
    private View.OnClickListener clickListener;
    private PopMenuRecommender2.ActionCategory swipeType;

    /**
     * Intent item: the group starts the intent through its action launcher.
     */
    public PopMenuItem(Drawable d, String title, Intent intent, PopMenuRecommender2.ActionCategory type) {
        this.icon = d;
        this.title = title;
        this.intent = intent;
        this.clickListener = null;
        this.swipeType = type;
    }

    /**
     * Listener item: with no intent, the group calls l directly on click.
     */
    public PopMenuItem(Drawable d, String title, View.OnClickListener l, PopMenuRecommender2.ActionCategory type) {
        this.icon = d;
        this.title = title;
        this.intent = null;
        this.clickListener = l;
        this.swipeType = type;
    }

    public PopMenuRecommender2.ActionCategory getSwipeType() {
        return swipeType;
    }

    @Override
    public String toString() {
        // ArrayAdapter shows this string as the row's text.
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public Intent getIntent() {
        return intent;
    }

    //单项点击监听
    public View.OnClickListener getClickListener() {
        return clickListener;
    }
}
