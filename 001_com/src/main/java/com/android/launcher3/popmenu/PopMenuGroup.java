/*
 * Shows a list of pop menu items and turns a tap on a row into an action. setItems wraps the items
 * in an adapter that uses one of two row layouts. The adapter's getView fills in each row's icon
 * and picks a background by the row's position, tags the row with its item and sends its clicks
 * back to this group. onClick reports the item's category as an event and then runs the action. If
 * an action launcher is set and the item has an intent, the launcher starts that intent; otherwise
 * the item's own click listener runs.
 */
package com.android.launcher3.popmenu;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.launcher3.R;
import com.valvavio.launcher.network.EventReporter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ListView层
 */

public class PopMenuGroup extends ListView implements View.OnClickListener {

    /**
     * Callback that starts an item's intent; this group never starts the intent by itself.
     */
    interface ActionLauncher {
        void launch(Intent intent);
    }

    private List<PopMenuItem> items;
    private ActionLauncher actionLauncher;//执行代理

    public PopMenuGroup(Context context) {
        this(context, null);
    }

    public PopMenuGroup(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PopMenuGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setActionLauncher(ActionLauncher actionLauncher) {
        this.actionLauncher = actionLauncher;
    }

    /**
     * When left is true the rows use pop_menu_item_left, otherwise pop_menu_item; both put the
     * item's toString, which is its title, into pop_action_title.
     */
    public void setItems(List<PopMenuItem> items, boolean left) {

        this.items = items;

        if (left) {
            PopMenuAdapter adapter = new PopMenuAdapter(getContext(), R.layout.pop_menu_item_left,
                    R.id.pop_action_title, this.items);

            this.setAdapter(adapter);
        } else {
            PopMenuAdapter adapter = new PopMenuAdapter(getContext(), R.layout.pop_menu_item,
                    R.id.pop_action_title, this.items);

            this.setAdapter(adapter);
        }
    }

    /**
     * Sends one "poptouch_swipeup" event whose type value is the category's toString, so swipeType
     * must not be null.
     */
    void reportSwipeType(PopMenuRecommender2.ActionCategory swipeType) {
        Map<String, String> eventMap = new HashMap<String, String>();
        eventMap.put("poptouch_swipeup_type", swipeType.toString());
        EventReporter.reportEvent("poptouch_swipeup", eventMap);
    }

    @Override
    public void onClick(View view) {
        // getView set this tag to the row's PopMenuItem, so any other view passed here would fail
        // the cast.
        PopMenuItem item = (PopMenuItem) view.getTag();

        // The event is reported on every click, before any action and even when no action runs.
        reportSwipeType(item.getSwipeType());

        Intent intent = item.getIntent();
        // An intent takes priority over a listener; an intent item with no launcher set falls
        // through to its listener, which is null, so only the report happens.
        if (actionLauncher != null && intent != null) {
            actionLauncher.launch(intent);
        } else if (item.getClickListener() != null) //菜单项目点击事件监听
        {
            item.getClickListener().onClick(view);
        }
    }

    class PopMenuAdapter extends ArrayAdapter<PopMenuItem> {

        public PopMenuAdapter(Context context, int resource, int textViewResourceId,
                              List<PopMenuItem> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        //重写adapter里面的getView
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The superclass inflates or reuses the row and sets the title text; this method then
            // adds the icon and background.
            View v = super.getView(position, convertView, parent);
            PopMenuItem item = getItem(position);
            View iconView = v.findViewById(R.id.pop_action_icon);
            if (iconView != null) {
                ((ImageView) iconView).setImageDrawable(item.getIcon());
            }

            // With three items, positions 0, 1 and 2 get head, item and foot backgrounds.
            iconView = v.findViewById(R.id.pop_action_bg);
            if (iconView != null) {
                if (position == 0) {
                    iconView.setBackgroundResource(R.drawable.pop_menu_head);
                } else if (position == getCount() - 1) {
                    iconView.setBackgroundResource(R.drawable.pop_menu_foot);
                } else {
                    iconView.setBackgroundResource(R.drawable.pop_menu_item);
                }

                // This check comes after the others, so a single row, first given the head
                // background, is changed to pop_menu_only.
                if (getCount() == 1) {
                    iconView.setBackgroundResource(R.drawable.pop_menu_only);
                }
            }

            // Tag and listener are set again on each bind because a recycled convertView may have
            // held another position's item.
            v.setTag(item);
            v.setOnClickListener(PopMenuGroup.this);
            return v;
        }
    }
}
