/*
 * Adds nothing to DefaultActivity; it only gives that dual-mode behaviour its own type.
 */
package com.android.launcher3.plugin.supportlib;

public class ShortcutProvider extends DefaultActivity {

}
