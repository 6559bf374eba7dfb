package com.valvavio.launcher.model;

import android.content.ComponentName;
import android.content.Intent;

/**
 * An app on the home screen; its intent starts the app.
 */
public class AppItemInfo extends ItemInfo {

    public ComponentName component;
    public Intent intent;

    public ComponentName getComponent() {
        return component;
    }

    /**
     * The same field as getComponent(); null until set.
     */
    @Override
    public ComponentName getComponentName() {
        return component;
    }

    public Intent getIntent() {
        return intent;
    }
}
