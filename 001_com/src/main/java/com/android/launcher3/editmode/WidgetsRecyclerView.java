/*
 * Builds edit mode's horizontal widget list and turns a tap into a placement on the page shown. A
 * background task gathers the installed app widget providers, the activities that answer
 * ACTION_CREATE_SHORTCUT and the built-in widgets; the main thread merges them, appends the
 * plug-ins' items and tells the listener. A tap on an app shortcut or an app widget needing
 * permission starts an activity for a result; Launcher.onActivityResult finishes the placement
 * using the request codes and pendingWidget shared here. A built-in widget is saved with an intent
 * naming its class, which getCustomWidget later matches when the home screen is bound.
 */
package com.android.launcher3.editmode;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.CellLayout;
import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.widget.virtual.BaseCustomWidget;
import com.android.launcher3.widget.virtual.TimeAndDateWidget;
import com.android.launcher3.plugin.IDesktopElement;
import com.valvavio.launcher.model.ShortcutInfo;
import com.valvavio.launcher.model.render.WidgetModelHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Edit mode's widget list: the apps' widgets, the apps' shortcuts and the launcher's own widgets,
 * loaded in the background. A tap places the widget on the page shown; a shortcut's app is asked
 * for its shortcut first.
 */
public class WidgetsRecyclerView extends RecyclerView {
    /** The request code of a shortcut made by an app (Launcher.onActivityResult). */
    public static final int REQUEST_CREATE_SHORTCUT = 11;
    /** The request code of the system's question whether the launcher may bind a widget (Launcher.onActivityResult). */
    public static final int REQUEST_BIND_APPWIDGET = 12;
    /** The app widget that waits for that answer. */
    public static ShortcutInfo pendingWidget;

    /** The launcher's own widgets; one of each serves all its views. */
    private static final BaseCustomWidget[] CUSTOM_WIDGETS = {new TimeAndDateWidget()};

    /**
     * The adapter reads this list directly; its order is providers, shortcut activities, built-in
     * widgets, then plug-in items.
     */
    private final List<Object> items = new ArrayList<>();
    /** The plug-ins' widgets and shortcuts in the list (WidgetModelHelper). */
    private final List<Object> pluginItems = new ArrayList<>();
    /**
     * Stays false until onPostExecute has merged the background list; until then updatePluginItems
     * refreshes only pluginItems and leaves items alone.
     */
    private boolean loaded;
    private EditModeChangeListener listener;

    public WidgetsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(new WidgetsAdapter());
        // The queries run in doInBackground, off the main thread; items changes only in
        // onPostExecute, which runs on the main thread, so the adapter never sees a half-built
        // list.
        new AsyncTask<Void, Void, List<Object>>() {
            @Override
            protected List<Object> doInBackground(Void... params) {
                List<Object> list = new ArrayList<>();
                list.addAll(AppWidgetManager.getInstance(getContext()).getInstalledProviders());
                list.addAll(getContext().getPackageManager().queryIntentActivities(
                        new Intent(Intent.ACTION_CREATE_SHORTCUT), 0));
                for (BaseCustomWidget widget : CUSTOM_WIDGETS) {
                    list.add(widget);
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<Object> list) {
                items.addAll(list);
                loaded = true;
                // Called after loaded is set, so the plug-in items go into items behind the apps'
                // entries.
                updatePluginItems();
                getAdapter().notifyDataSetChanged();
                // A listener set after the load finished gets no call here; isLoaded lets it check
                // instead.
                if (listener != null) {
                    listener.onStateReady(EditModeLayer.EditState.WIDGETS, true, true);
                }
            }
        }.execute();
    }

    public void setEditModeChangeListener(EditModeChangeListener listener) {
        this.listener = listener;
    }

    /** The plug-ins' widgets and shortcuts as they are now, after the apps' own. */
    public void updatePluginItems() {
        // Removing the old plug-in items first keeps them at the end and stops a repeated call
        // from adding them twice.
        items.removeAll(pluginItems);
        pluginItems.clear();
        pluginItems.addAll(WidgetModelHelper.getWidgets());
        pluginItems.addAll(WidgetModelHelper.getShortcuts());
        if (loaded) {
            items.addAll(pluginItems);
            getAdapter().notifyDataSetChanged();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** The launcher's own widget with that component (its class), or null. */
    public static BaseCustomWidget getCustomWidget(ComponentName component) {
        // A null component matches nothing and yields null. Built-in widgets are checked first, so
        // a plug-in widget whose class name equals a built-in's resolves to the built-in.
        for (BaseCustomWidget widget : CUSTOM_WIDGETS) {
            if (component != null && widget.getClass().getName().equals(component.getClassName())) {
                return widget;
            }
        }
        for (BaseCustomWidget widget : WidgetModelHelper.getWidgets()) {
            if (component != null && widget.getComponentName() != null
                    && widget.getComponentName().getClassName().equals(component.getClassName())) {
                return widget;
            }
        }
        return null;
    }

    /** Cells a widget of that many pixels needs on the page shown. */
    private static int span(int px, int cell) {
        // Rounds up: 250 px in 100 px cells gives (250 + 99) / 100 = 3 cells; 0 px gives 1, and a
        // zero cell size counts as 1.
        return Math.max(1, (px + cell - 1) / Math.max(1, cell));
    }

    private void add(Object item) {
        Launcher launcher = (Launcher) getContext();
        // A plug-in element builds its own item, so no span is computed here.
        if (item instanceof IDesktopElement) {
            // A plug-in's widget or shortcut: its item, as the plug-in host makes it.
            launcher.addToWorkspace((ShortcutInfo) ((IDesktopElement) item).createItemInfo(launcher));
            return;
        }
        if (item instanceof ResolveInfo) {
            ResolveInfo info = (ResolveInfo) item;
            // Launcher.onActivityResult, on REQUEST_CREATE_SHORTCUT, turns the returned data into
            // a ShortcutInfo and places it with addToWorkspace.
            launcher.startActivityForResult(new Intent(Intent.ACTION_CREATE_SHORTCUT)
                    .setClassName(info.activityInfo.packageName, info.activityInfo.name), REQUEST_CREATE_SHORTCUT);
            return;
        }
        ShortcutInfo widget = new ShortcutInfo();
        if (item instanceof AppWidgetProviderInfo) {
            AppWidgetProviderInfo info = (AppWidgetProviderInfo) item;
            CellLayout page = launcher.getWorkspace().getPage(launcher.getWorkspace().getCurrentPage());
            widget.itemType = 4;
            widget.spanX = span(info.minWidth, page.getCellWidth());
            widget.spanY = span(info.minHeight, page.getCellHeight());
            // The id is allocated before binding; every path below that does not place the widget
            // deletes it again, here or in Launcher.onActivityResult.
            int id = launcher.getAppWidgetHost().allocateAppWidgetId();
            widget.intent = new Intent().setComponent(info.provider)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).toUri(0);
            if (!AppWidgetManager.getInstance(getContext()).bindAppWidgetIdIfAllowed(id, info.provider)) {
                // The user is asked; the widget is placed once allowed.
                pendingWidget = widget;
                launcher.startActivityForResult(new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, info.provider), REQUEST_BIND_APPWIDGET);
                return;
            }
            // addToWorkspace returns false when the page shown has no free area of this span, and
            // the bound id is freed.
            if (!launcher.addToWorkspace(widget)) {
                launcher.getAppWidgetHost().deleteAppWidgetId(id);
            }
        } else {
            // Any item that is not a plug-in element, shortcut activity or provider is cast to
            // BaseCustomWidget.
            BaseCustomWidget custom = (BaseCustomWidget) item;
            widget.itemType = 5;
            widget.spanX = custom.getSpanX();
            widget.spanY = custom.getSpanY();
            // Launcher.createWidget parses this intent and passes its component to
            // getCustomWidget, which matches on the class name.
            widget.intent = new Intent().setClassName(getContext(), custom.getClass().getName()).toUri(0);
            launcher.addToWorkspace(widget);
        }
    }

    private class WidgetsAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The empty braces make an anonymous subclass, since RecyclerView.ViewHolder is
            // abstract.
            return new ViewHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.edit_mode_layer_textview, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Object item = items.get(position);
            TextView view = (TextView) holder.itemView;
            Context context = getContext();
            Drawable preview;
            if (item instanceof AppWidgetProviderInfo) {
                AppWidgetProviderInfo info = (AppWidgetProviderInfo) item;
                view.setText(info.loadLabel(context.getPackageManager()));
                preview = info.loadIcon(context, 0);
            } else if (item instanceof ResolveInfo) {
                ResolveInfo info = (ResolveInfo) item;
                view.setText(info.loadLabel(context.getPackageManager()));
                preview = info.loadIcon(context.getPackageManager());
            } else {
                BaseCustomWidget widget = (BaseCustomWidget) item;
                // A widget's own label string or preview drawable wins over its resource id.
                view.setText(widget.getLabelString() != null ? widget.getLabelString() : context.getString(widget.getLabel()));
                preview = widget.getPreviewDrawable() != null ? widget.getPreviewDrawable() : context.getDrawable(widget.getPreviewImage());
            }
            // At the icon size, so the label stays whole under it in the row.
            int size = getResources().getDimensionPixelSize(R.dimen.app_icon_size);
            // setCompoundDrawables draws with the drawable's bounds, so they are set first;
            // without them the preview would not show at a known size.
            preview.setBounds(0, 0, size, size);
            view.setCompoundDrawables(null, preview, null, null);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The final item captured at bind time is the one placed, even after the
                    // holder is reused.
                    add(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
