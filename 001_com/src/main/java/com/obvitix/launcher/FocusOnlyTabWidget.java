/*
 * Tab widget that, whenever it gains focus itself, passes that focus on to the currently selected
 * tab.
 */
package com.obvitix.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabWidget;

public class FocusOnlyTabWidget extends TabWidget {
    public FocusOnlyTabWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Scans the tabs in order and returns the first selected one, or null when none is selected.
     */
    public View getSelectedTab() {
        for (int i = 0; i < getTabCount(); i++) {
            View tabView = getChildTabViewAt(i);
            if (tabView.isSelected()) {
                return tabView;
            }
        }
        return null;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A tab must be selected whenever the widget itself gains focus with at least one tab
        // present, since the lookup result is used directly.
        if (v == this && hasFocus && getTabCount() > 0) {
            getSelectedTab().requestFocus();
        }
    }
}
