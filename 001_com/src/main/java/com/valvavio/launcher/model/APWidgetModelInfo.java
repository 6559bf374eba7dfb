package com.valvavio.launcher.model;

import android.content.ComponentName;
import android.content.Intent;

/** A widget item of the home screen that the launcher draws itself, by its provider. */
public class APWidgetModelInfo extends ShortcutInfo {

    public APWidgetModelInfo(long container, ComponentName provider, int itemType) {
        this.container = container;
        this.itemType = itemType;
        // Stored as the URI string of an intent carrying only the provider.
        this.intent = new Intent().setComponent(provider).toUri(0);
    }
}
