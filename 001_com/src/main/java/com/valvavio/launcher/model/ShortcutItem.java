package com.valvavio.launcher.model;

import android.content.ComponentName;
import android.graphics.Bitmap;

/**
 * A shortcut to one of the launcher's own activities, with the icon it was made with.
 */
public class ShortcutItem extends AppItemInfo {

    public Bitmap icon;

    /**
     * Returns the bitmap as it was stored, which may be null.
     */
    public Bitmap getIcon(IconRenderer renderer) {
        return icon;
    }

    public ComponentName getTargetComponent() {
        return component;
    }
}
