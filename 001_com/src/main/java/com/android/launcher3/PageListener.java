package com.android.launcher3;

/**
 * Told of a page container's pages; a folder keeps them for its pager.
 */
public interface PageListener {
}
