/*
 * Shared base for launcher custom widgets that also act as their own broadcast receiver. Every
 * inflated item view goes into one list, and each broadcast that matches the intent filter calls
 * updateItemWidget on all of them. onFinishInflate records the context, lets the subclass set up
 * the view, registers the receiver when the first view arrives and then updates that view.
 * removeCustomWidgetView drops a view and unregisters once no views remain, while a different
 * context discards the views tracked under the old one. The default metadata getters return
 * no-resize, empty or null values for subclasses to override.
 */
package com.android.launcher3.widget.virtual;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.android.launcher3.R;
import com.valvavio.launcher.model.CustomWidget;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCustomWidget extends BroadcastReceiver implements CustomWidget {
    private static final String TAG = BaseCustomWidget.class.getSimpleName();

    private static final boolean DEBUG = true;

    protected Context mContext;
    protected List<View> mViews = new ArrayList<>();
    protected IntentFilter mIntentFilter;
    /**
     * True while this receiver is registered with mContext; it keeps the receiver from being
     * registered twice or unregistered when it was never registered.
     */
    private boolean hasRegister = false;

    public List<View> getViews() {
        return mViews;
    }

    @Override
    public int getResizeMode() {
        return AppWidgetProviderInfo.RESIZE_NONE;
    }

    @Override
    public int getLabel() {
        return android.R.string.no;
    }

    @Override
    public ComponentName getComponentName() {
        return null;
    }

    @Override
    public String getLabelString() {
        return null;
    }

    @Override
    public int getPreviewImage() {
        return 0;
    }

    @Override
    public Drawable getPreviewDrawable() {
        return null;
    }

    @Override
    public int getIcon() {
        return 0;
    }

    @Override
    public int getWidgetLayout() {
        return R.layout.ad_container;
    }

    @Override
    public final void onFinishInflate(Context context, View itemView) {
        // The first inflation adopts the given context, so the identity check below only fires for
        // a later, different context.
        if (mContext == null) {
            mContext = context;
        }

        // Compared by reference, so any other Context instance counts as a change: the receiver is
        // unregistered from the old one and every view tracked so far is dropped, leaving only
        // views from the new context.
        if (mContext != context) {
            notifyContextChanged();
            if (DEBUG) Log.d(TAG, "Context changed!");
            mContext = context;
        }

        if (DEBUG) Log.d(TAG, "Add custom widget view: " + itemView);
        mViews.add(itemView);
        // The view is set up before registration, then updated right away so it shows current data
        // without waiting for the first broadcast.
        initItemView(context, itemView);
        registerReceiver();
        updateItemWidget(context, itemView);
    }

    private void notifyContextChanged() {
        // Unregisters from the old context before clearing the tracked views and the flag.
        tryUnRegisterReceiver();
        mViews.clear();
        hasRegister = false;
    }

    /**
     * Built on first use and cached in mIntentFilter, so later calls return the same filter;
     * subclasses override this to listen for more actions.
     */
    protected IntentFilter getIntentFilter() {
        if (mIntentFilter == null) {
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        }
        return mIntentFilter;
    }

    protected abstract void initItemView(Context context, View itemView);

    protected void updateItemWidget(Context context, View itemView) {

    }

    public void tryRegisterReceiver() {
        // Registers only when a context exists and at least one view is tracked; the flag is set
        // before the call, so a repeated call does nothing.
        if (!hasRegister && mContext != null && mViews.size() > 0) {
            hasRegister = true;
            if (DEBUG) Log.d(TAG, "Register Receiver: " + this);
            mContext.registerReceiver(this, getIntentFilter());
        }
    }

    public void tryUnRegisterReceiver() {
        if (hasRegister && mContext != null) {
            hasRegister = false;
            if (DEBUG) Log.d(TAG, "Unregister Receiver: " + this);
            // Failures while unregistering are logged and swallowed; the flag is already cleared,
            // so a later tryRegisterReceiver can register again.
            try {
                mContext.unregisterReceiver(this);
            } catch (Exception e) {
                Log.e(TAG, "Unregister Receiver: " + e.getMessage());
            }
        }
    }

    private void registerReceiver() {
        // Only the first view (size 1 right after the add) needs to start registration; with more
        // views the receiver is already listening, and hasRegister would block a second
        // registration anyway.
        if (mContext != null && mViews.size() <= 1) {
            tryRegisterReceiver();
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // One broadcast refreshes every tracked view, each with the context that received the
        // broadcast.
        for (View itemView : mViews) {
            updateItemWidget(context, itemView);
        }
    }

    public final void removeCustomWidgetView(View itemView) {
        // Does nothing before any context has been seen; otherwise the receiver is unregistered
        // once the last view goes, e.g. removing the only view leaves size 0 and unregisters.
        if (mContext != null) {
            mViews.remove(itemView);
            onRemoveView(itemView);
            if (DEBUG) Log.d(TAG, "Remove custom widget view: " + itemView);
            if (mViews.size() < 1) {
                tryUnRegisterReceiver();
            }
        }
    }

    public void onRemoveView(View itemView) {

    }
}
