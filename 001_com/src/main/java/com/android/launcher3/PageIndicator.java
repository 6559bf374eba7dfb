package com.android.launcher3;

/**
 * The dots under a pager that show its pages.
 */
public class PageIndicator {
}
