package com.android.launcher3.allapps;

/**
 * Drives the all-apps search bar of an extension that provides one.
 */
public class AllAppsSearchBarController {
}
