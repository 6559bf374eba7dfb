package com.obvitix.launcher;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TabWidget;

/**
 * Key navigation between the tabs of a tab strip.
 */
final class FocusHelper {

    private FocusHelper() {}

    /**
     * Left and right move the focus to the tab beside, on the key's press; the key is used, press
     * and release, only where there is such a tab.
     */
    static boolean handleTabKeyEvent(AccessibleTabView v, int keyCode, KeyEvent e) {
        if (!(v.getParent() instanceof TabWidget)) {
            return false;
        }
        TabWidget tabs = (TabWidget) v.getParent();
        int index = -1;
        // Finds the tab's index, which stays -1 when v is not one of the strip's tabs.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tabs.getChildTabViewAt(i) == v) {
                index = i;
            }
        }
        int target;
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            target = index - 1;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            target = index + 1;
        } else {
            return false;
        }
        // At either end, or for a view that is not a tab, the key is left to others.
        if (index < 0 || target < 0 || target >= tabs.getTabCount()) {
            return false;
        }
        View next = tabs.getChildTabViewAt(target);
        // Focus moves on the press only. The release is consumed too, to match the press.
        if (e.getAction() == KeyEvent.ACTION_DOWN) {
            next.requestFocus();
        }
        return true;
    }
}
