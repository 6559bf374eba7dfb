/*
 * Custom widget that hosts a TimeAndDateView, with a 2x1 default and minimum span, resizing in
 * both directions, and its own label, preview, icon and layout. When a view is first inflated it
 * calls setupViews on the clock child, and on each update it calls refreshTime, finding that child
 * by scanning the item view's direct children. It listens for the minute tick plus screen, time,
 * date, time zone and locale changes, so the shown time and date keep up with the system clock and
 * settings.
 */
package com.android.launcher3.widget.virtual;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.R;
import com.valvavio.launcher.model.external.Logger;

public class TimeAndDateWidget extends BaseCustomWidget {
    private static final Logger.LogTag TAG = new Logger.LogTag("TimeAndDateWidget");

    @Override
    public int getResizeMode() {
        return AppWidgetProviderInfo.RESIZE_HORIZONTAL | AppWidgetProviderInfo.RESIZE_VERTICAL;
    }

    @Override
    public int getLabel() {
        return R.string.time_widget_label;
    }

    @Override
    public int getPreviewImage() {
        return R.drawable.widget_time_date_preview;
    }

    @Override
    public int getIcon() {
        return R.mipmap.ic_launcher_home;
    }

    @Override
    public int getWidgetLayout() {
        return R.layout.widget_time_date_layout;
    }

    @Override
    public int getSpanX() {
        return 2; // default 2x1
    }

    @Override
    public int getSpanY() {
        return 1; // default 2x1
    }

    @Override
    public int getMinSpanX() {
        return 2;
    }

    @Override
    public int getMinSpanY() {
        return 1;
    }

    @Override
    protected void updateItemWidget(Context context, View itemView) {
        // Treats the item view as a ViewGroup and refreshes only the first direct TimeAndDateView
        // child; deeper descendants are not searched.
        ViewGroup view = (ViewGroup) itemView;
        int count = view.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = view.getChildAt(i);
            if (childView instanceof TimeAndDateView) {
                ((TimeAndDateView) childView).refreshTime();
                break;
            }
        }
    }

    @Override
    protected void initItemView(Context context, View itemView) {
        // Same scan as the update path, but it runs setupViews once when the view is first
        // inflated.
        ViewGroup view = (ViewGroup) itemView;
        int count = view.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = view.getChildAt(i);
            if (childView instanceof TimeAndDateView) {
                ((TimeAndDateView) childView).setupViews();
                break;
            }
        }
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // Replaces the base filter instead of extending it, so the widget update action is added
        // again next to the clock and screen actions.
        if (mIntentFilter == null) {
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            mIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
            mIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            mIntentFilter.addAction(Intent.ACTION_TIME_TICK);
            mIntentFilter.addAction(Intent.ACTION_DATE_CHANGED);
            mIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            mIntentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
            mIntentFilter.addAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        }
        return mIntentFilter;
    }
}
