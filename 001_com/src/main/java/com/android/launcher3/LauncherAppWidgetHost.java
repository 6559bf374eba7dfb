package com.android.launcher3;

import android.appwidget.AppWidgetHost;
import android.content.Context;

/** The launcher's widget host; it knows which of its widgets is the search box. */
public class LauncherAppWidgetHost extends AppWidgetHost {

    /**
     * Stays -1 until setQsbWidgetId names the search box's widget.
     */
    private int qsbWidgetId = -1;

    public LauncherAppWidgetHost(Context context, int hostId) {
        super(context, hostId);
    }

    public void setQsbWidgetId(int widgetId) {
        qsbWidgetId = widgetId;
    }
}
