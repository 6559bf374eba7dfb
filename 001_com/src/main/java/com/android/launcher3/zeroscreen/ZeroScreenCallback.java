/*
 * Callbacks for page shown, scrolling permission and search visibility changes.
 */
package com.android.launcher3.zeroscreen;

public interface ZeroScreenCallback {
    void onPageShown();
    void onScrollingAllowedChanged(boolean allowed);
    void onSearchVisibilityChanged(boolean visible);
}
