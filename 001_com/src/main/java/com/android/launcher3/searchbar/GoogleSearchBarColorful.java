package com.android.launcher3.searchbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Only the three-argument constructor exists, so it is reached through inflation with a default
 * style.
 */
public class GoogleSearchBarColorful extends GoogleSearchBar {
    public GoogleSearchBarColorful(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
