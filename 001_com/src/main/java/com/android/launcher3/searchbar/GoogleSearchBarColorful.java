/*
 * Adds no behaviour to GoogleSearchBar; only the constructors taking attributes are declared,
 * which is what XML inflation calls.
 */
package com.android.launcher3.searchbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The Google search bar in colour; inflated from search_bar_google_colorful.
 */
public class GoogleSearchBarColorful extends GoogleSearchBar {
    public GoogleSearchBarColorful(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoogleSearchBarColorful(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
