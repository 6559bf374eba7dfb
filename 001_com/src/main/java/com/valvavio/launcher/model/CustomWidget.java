package com.valvavio.launcher.model;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/** A widget the launcher draws itself (no app widget provider): its look, its size and its view. */
public interface CustomWidget {
    int getResizeMode();

    /**
     * getLabelString gives the label as text.
     */
    int getLabel();

    ComponentName getComponentName();

    String getLabelString();

    int getPreviewImage();

    Drawable getPreviewDrawable();

    int getIcon();

    int getWidgetLayout();

    /** The widget's layout was inflated into itemView: it fills and keeps the view up to date. */
    void onFinishInflate(Context context, View itemView);

    /**
     * The default span; getMinSpanX and getMinSpanY give the smallest.
     */
    int getSpanX();

    int getSpanY();

    int getMinSpanX();

    int getMinSpanY();
}
