package com.valvavio.launcher.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/** Makes the home screen's item of a shortcut that an app (or a plug-in) hands over. */
public class InstallShortcutReceiver {

    /** The item of EXTRA_SHORTCUT_INTENT, EXTRA_SHORTCUT_NAME and EXTRA_SHORTCUT_ICON; null without an intent. */
    public static ShortcutInfo createShortcutInfo(Context context, Intent data) {
        // Without the shortcut's intent there is nothing to launch, so no item is made.
        Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        if (intent == null) {
            return null;
        }
        ShortcutInfo info = new ShortcutInfo();
        // 1 is a shortcut, as in ItemInfo.itemType.
        info.itemType = 1;
        // The intent is kept as its URI string, the form the database's intent column holds.
        info.intent = intent.toUri(0);
        CharSequence name = data.getCharSequenceExtra(Intent.EXTRA_SHORTCUT_NAME);
        info.title = name == null ? "" : name;
        // The icon may be null, in which case addItem stores no icon for the item.
        info.icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        return info;
    }
}
