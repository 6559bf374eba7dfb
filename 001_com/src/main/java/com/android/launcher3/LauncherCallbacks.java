/*
 * An interface with no default bodies, so an implementer must supply every hook: lifecycle and
 * window events whose names and parameters mirror Activity's callbacks, binding and click
 * notifications from the launcher, and queries for the pieces the extension may supply. Those
 * pieces are search, an overlay, a pop menu, a quick panel, an intro screen and a first-run
 * activity.
 */
package com.android.launcher3;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.android.launcher3.QuickPanel.QuickPanelMenu;
import com.android.launcher3.allapps.AllAppsSearchBarController;
import com.android.launcher3.popmenu.PopMenu;
import com.valvavio.launcher.model.HiddenAppItem;
import com.valvavio.launcher.model.external.ComponentKey;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * What the launcher tells an extension of its life and asks of it: its menus, its overlay, the
 * predicted apps and what is left of the first page.
 */
public interface LauncherCallbacks {

    void preOnCreate();
    void onCreate(Bundle savedInstanceState);
    void preOnResume();
    void onResume();
    void onStart();
    void onStop();
    void onPause();
    void onDestroy();
    void onSaveInstanceState(Bundle outState);
    void onPostCreate(Bundle savedInstanceState);
    void onNewIntent(Intent intent);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    /**
     * The two arrays follow Activity's permission result contract: grantResults holds one result
     * for each entry of permissions, at the same index.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    void onWindowFocusChanged(boolean hasFocus);
    boolean onPrepareOptionsMenu(Menu menu);
    /**
     * Same parameters as Activity.dump: state is written to writer, each line starting with
     * prefix.
     */
    void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);
    void onHomeIntent();
    boolean handleBackPressed();
    void onTrimMemory(int level);
    void onLauncherProviderChange();
    void finishBindingItems(boolean upgradePath);
    void bindAllApplications(ArrayList<HiddenAppItem> apps);
    void onClickAllAppsButton(View v);
    void onClickFolderIcon(View v);
    void onPageSwitch(View v, int type);
    void onWorkspaceLockedChanged();
    void onDragStarted(View view);
    void onInteractionBegin();
    void onInteractionEnd();
    /**
     * Several queries here pair with a getter: hasPopMenu with getPopMenu, isQuickPanelEnabled
     * with getQuickPanelMenu, hasLauncherOverlay with setLauncherOverlayView, hasFirstRunActivity
     * with getFirstRunActivity. The interface does not stop a getter from being called after a
     * false answer, so each getter needs a defined result in that case.
     */
    boolean providesSearch();
    boolean startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData, Rect sourceBounds);
    boolean hasCustomContentToLeft();
    void populateCustomContentContainer();
    View getQsbBar();
    Intent getFirstRunActivity();
    boolean hasFirstRunActivity();
    boolean hasDismissableIntroScreen();
    View getIntroScreen();
    boolean shouldMoveToDefaultScreenOnHomeIntent();
    boolean hasSettings();
    AllAppsSearchBarController getAllAppsSearchBarController();
    List<ComponentKey> getPredictedApps();
    boolean hasLauncherOverlay();
    /**
     * Receives the layer the overlay is placed into and the launcher's callbacks for it, and
     * returns the overlay object that the launcher then holds.
     */
    Launcher.LauncherOverlay setLauncherOverlayView(LauncherBaseView overlayView, Launcher.LauncherOverlayCallbacks callbacks);
    /**
     * The event is untyped, so an implementer has to check its runtime type before using it.
     */
    void onEvent(Object event);
    boolean hasPopMenu();
    PopMenu getPopMenu();
    boolean isQuickPanelEnabled();
    QuickPanelMenu getQuickPanelMenu();
}
