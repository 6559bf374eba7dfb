package com.valvavio.launcher.model.render;

import android.content.pm.ResolveInfo;

import com.android.launcher3.widget.virtual.BaseCustomWidget;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The widgets and shortcuts that plug-ins add to edit mode's widget list, beside the apps' own:
 * a widget by its key (one per key: a new one replaces the old), a shortcut once.
 */
public final class WidgetModelHelper {

    /**
     * LinkedHashMap keeps first-insertion order: putting an existing key again swaps the widget
     * but keeps its place.
     */
    private static final Map<String, BaseCustomWidget> widgets = new LinkedHashMap<>();
    private static final List<ResolveInfo> shortcuts = new ArrayList<>();

    private WidgetModelHelper() {}

    public static synchronized void addWidget(BaseCustomWidget widget, String key) {
        widgets.put(key, widget);
    }

    public static synchronized void removeWidget(BaseCustomWidget widget) {
        // Removes by value, under whatever key it was added; if one widget sits under two keys,
        // only the first in order goes.
        widgets.values().remove(widget);
    }

    public static synchronized void addShortcut(ResolveInfo shortcut) {
        if (!shortcuts.contains(shortcut)) {
            shortcuts.add(shortcut);
        }
    }

    public static synchronized void removeShortcut(ResolveInfo shortcut) {
        shortcuts.remove(shortcut);
    }

    public static synchronized List<BaseCustomWidget> getWidgets() {
        // A copy, so callers can iterate while plug-ins add or remove.
        return new ArrayList<>(widgets.values());
    }

    public static synchronized List<ResolveInfo> getShortcuts() {
        return new ArrayList<>(shortcuts);
    }
}
