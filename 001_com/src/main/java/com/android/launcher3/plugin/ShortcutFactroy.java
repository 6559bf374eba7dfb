/*
 * createShortcut builds no intent and returns null to every caller.
 */
package com.android.launcher3.plugin;

import android.content.Intent;

public class ShortcutFactroy {

    public static Intent createShortcut(){

        return null;



    }
}
