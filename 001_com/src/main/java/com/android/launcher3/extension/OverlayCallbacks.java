/*
 * Launcher callbacks whose active parts are the overlay menus, predicted apps and a few feature
 * switches; most lifecycle hooks do nothing. setLauncherOverlayView stores the launcher's overlay
 * callbacks, inflates a PopMenu and a QuickPanelMenu into the given view, and returns the
 * OverlayMenus holder as the overlay. After that, onPause, onHomeIntent and handleBackPressed
 * close whichever menu is showing. That call must come first, because those hooks dereference menu
 * fields that are null until then.
 */
package com.android.launcher3.extension;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherBaseView;
import com.android.launcher3.LauncherCallbacks;
import com.android.launcher3.LauncherConstants;
import com.android.launcher3.QuickPanel.QuickPanelMenu;
import com.android.launcher3.R;
import com.android.launcher3.allapps.AllAppsSearchBarController;
import com.android.launcher3.plugin.config.AdConfig;
import com.android.launcher3.plugin.config.AdConfigFactory;
import com.android.launcher3.plugin.config.AdConfigUtils;
import com.android.launcher3.popmenu.PopMenu;
import com.android.launcher3.zeroscreen.ZeroScreenUtils;
import com.valvavio.launcher.model.AppUsageTracker;
import com.valvavio.launcher.model.HiddenAppItem;
import com.valvavio.launcher.model.HiddenAppsStore;
import com.valvavio.launcher.model.render.IconRequest;
import com.valvavio.launcher.model.external.ComponentKey;
import com.valvavio.launcher.model.external.ExternalConfig;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class OverlayCallbacks implements LauncherCallbacks {
    /**
     * Single holder shared by the lifecycle hooks and returned from setLauncherOverlayView; its
     * launcher and menu fields stay null until that call.
     */
    OverlayMenus menus = new OverlayMenus();

    @Override
    public void preOnCreate() {

    }

    @Override
    public void onCreate(Bundle bundle) {

    }

    @Override
    public void preOnResume() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {
        // Passing true makes the quick panel hide with a delay instead of at once; the pop menu
        // still hides immediately and the launcher is told the overlay closed.
        if (menus.hasOpenMenu()) {
            menus.updateVisibility(true);
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

    }

    @Override
    public void onPostCreate(Bundle bundle) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {

    }

    @Override
    public void onHomeIntent() {
        if (menus.hasOpenMenu()) {
            // A home intent closes both menus immediately, with no delayed hide of the quick
            // panel.
            menus.updateVisibility(false);
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Returns true only if a menu was showing and has just been closed; otherwise nothing
        // changes and false is returned.
        boolean hadOpenMenu = false;
        if (menus.hasOpenMenu()) {
            menus.updateVisibility(false);
            hadOpenMenu = true;
        }
        return hadOpenMenu;
    }

    @Override
    public void onTrimMemory(int window) {

    }

    @Override
    public void onLauncherProviderChange() {

    }

    @Override
    public void finishBindingItems(boolean toWorkspace) {

    }

    @Override
    public void bindAllApplications(ArrayList<HiddenAppItem> hiddenAppItems) {

    }

    @Override
    public void onClickAllAppsButton(View v) {

    }

    @Override
    public void onClickFolderIcon(View v) {

    }

    @Override
    public void onPageSwitch(View v, int type) {

    }

    @Override
    public void onWorkspaceLockedChanged() {

    }

    @Override
    public void onDragStarted(View v) {

    }

    @Override
    public void onInteractionBegin() {

    }

    @Override
    public void onInteractionEnd() {

    }

    @Override
    public boolean providesSearch() {
        return false;
    }

    @Override
    public boolean startSearch(String action, boolean offloadQsb, Bundle options, Rect sourceBounds) {
        return false;
    }

    @Override
    public boolean hasCustomContentToLeft() {
        // Left-side custom content depends only on whether the zero screen is enabled for the
        // LauncherConstants context.
        return ZeroScreenUtils.isZeroScreenEnabled(LauncherConstants.getInstance().getContext());
    }

    @Override
    public void populateCustomContentContainer() {

    }

    @Override
    public View getQsbBar() {
        return null;
    }

    @Override
    public Intent getFirstRunActivity() {
        return null;
    }

    @Override
    public boolean hasFirstRunActivity() {
        return false;
    }

    @Override
    public boolean hasDismissableIntroScreen() {
        return false;
    }

    @Override
    public View getIntroScreen() {
        return null;
    }

    @Override
    public boolean shouldMoveToDefaultScreenOnHomeIntent() {
        return true;
    }

    @Override
    public boolean hasSettings() {
        return false;
    }

    @Override
    public AllAppsSearchBarController getAllAppsSearchBarController() {
        return null;
    }

    /**
     * Returns an empty list when usage apps are disabled or the maximum is 0; a negative maximum
     * also gives an empty list, since size() < maxNum is never true. Usage records come first, in
     * the order returned, and configured defaults fill any remaining slots, skipping hidden apps
     * and entries already present. Example with a maximum of 4: records A, B, A and a hidden C
     * give A, B; defaults B, D, E then add D and E.
     */
    @Override
    public List<ComponentKey> getPredictedApps() {
        ArrayList<ComponentKey> componentKeys = new ArrayList<>();
        int maxNum = LauncherConstants.getUsageAppsMaxCount();
        boolean showUsageApps = LauncherConstants.isUsageAppsEnabled() && maxNum != 0;
        if (showUsageApps) {
            Context context = com.valvavio.launcher.model.DeviceProfile.getInstance().getContext();
            ArrayList<AppUsageTracker.UsageRecord> records = com.valvavio.launcher.model.DeviceProfile.getInstance()
                    .getModel().getUsageTracker().getRecords(context);
            // Stops as soon as the list reaches maxNum, even if more records remain.
            for (int i = 0, count = records.size(); i < count && componentKeys.size() < maxNum; i++) {
                AppUsageTracker.UsageRecord record = records.get(i);
                // Keys pair the component with the current IconRequest, and contains relies on
                // ComponentKey equality to skip repeats.
                ComponentKey componentKey = new ComponentKey(record.component, IconRequest.current());
                if (!HiddenAppsStore.isHidden(record.component, IconRequest.current())
                        && !componentKeys.contains(componentKey)) {
                    componentKeys.add(componentKey);
                }
            }

            // filling with defaultUsageApps settings if system usage statistics info isn't enough.
            for (int i = 0, count = ExternalConfig.defaultUsageApps.size();
                 i < count && componentKeys.size() < maxNum; i++) {
                // Defaults go through the same hidden and duplicate checks as usage records, so a
                // default already added from usage is not listed twice.
                ComponentName item = ExternalConfig.defaultUsageApps.get(i);
                ComponentKey componentKey = new ComponentKey(item, IconRequest.current());
                if (!HiddenAppsStore.isHidden(item, IconRequest.current()) && !componentKeys
                        .contains(componentKey)) {
                    componentKeys.add(componentKey);
                }
            }

        }
        return componentKeys;
    }

    @Override
    public boolean hasLauncherOverlay() {
        return true;
    }

    @Override
    public Launcher.LauncherOverlay setLauncherOverlayView(LauncherBaseView v,
                                                           Launcher.LauncherOverlayCallbacks callbacks) {
        // The callbacks are stored before inflating, and the returned holder becomes the launcher
        // overlay, so scroll events reach its onScrollChange and onScrollSettled.
        menus.setLauncher(callbacks);
        menus.inflateMenus(v);
        return menus;
    }

    @Override
    public void onEvent(Object event) {
    }

    @Override
    public boolean hasPopMenu() {
        return true;
    }

    @Override
    public PopMenu getPopMenu() {
        return menus.getPopMenu();
    }

    @Override
    public boolean isQuickPanelEnabled() {
        // Uses the loaded ad config when there is one, otherwise the default config. The quick
        // panel is enabled only when the quick_panel plugin state is above 0, and it is off when
        // both configs are null.
        AdConfig adConfig = AdConfigFactory.getAdConfig() != null
                ? AdConfigFactory.getAdConfig() : AdConfigFactory.getAdDefaultConfig();
        return adConfig != null && AdConfigUtils.getPluginState(adConfig,
                "quick_panel") > 0;
    }

    @Override
    public QuickPanelMenu getQuickPanelMenu() {
        return menus.getQuickPanelMenu();
    }

    /**
     * Overlay implementation that owns the two inflated menus and the launcher callbacks used to
     * report closing; it also records the latest scroll state.
     */
    class OverlayMenus implements Launcher.LauncherOverlay {
        Launcher.LauncherOverlayCallbacks launcher;
        PopMenu popMenu;
        QuickPanelMenu quickPanelMenu;
        /**
         * Holds the last value passed to onScrollChange and is reset to 0 when scrolling settles.
         */
        int state;

        public PopMenu getPopMenu() {
            return popMenu;
        }

        public QuickPanelMenu getQuickPanelMenu() {
            return quickPanelMenu;
        }

        @Override
        public void onScrollInteractionBegin() {

        }

        @Override
        public void onScrollChange(int state, boolean animated) {
            this.state = state;
        }

        @Override
        public void onScrollInteractionEnd() {

        }

        @Override
        public void onScrollSettled() {
            state = 0;
        }

        /**
         * Always notifies the launcher and hides the pop menu, then hides the quick panel either
         * after a delay (fromOverlay true) or at once. Requires setLauncher and inflateMenus to
         * have run, since all three fields are dereferenced.
         */
        public void updateVisibility(boolean fromOverlay) {
            launcher.onOverlayClosed();
            popMenu.hide();
            if (fromOverlay) {
                quickPanelMenu.hideDelayed();
            } else {
                quickPanelMenu.hide();
            }
        }

        public boolean hasOpenMenu() {
            // Counts as open when either the pop menu or the quick panel is showing.
            return popMenu.isShowing() || quickPanelMenu.isPanelShowing();
        }

        public void inflateMenus(LauncherBaseView v) {
            // The view's context must be an Activity or the cast throws. Each menu is inflated
            // against v so its XML layout params apply, then added explicitly, with the quick
            // panel added after the pop menu. Calling this again adds a second pair of views and
            // replaces the stored references.
            popMenu = (PopMenu)((Activity) v.getContext()).getLayoutInflater()
                    .inflate(R.layout.launcher_overlay_popmenu, v, false);
            v.addView(popMenu);
            quickPanelMenu = (QuickPanelMenu)((Activity) v.getContext()).getLayoutInflater()
                    .inflate(R.layout.launcher_overlay_quickpanel, v, false);
            v.addView(quickPanelMenu);
        }

        public void setLauncher(Launcher.LauncherOverlayCallbacks v) {
            launcher = v;
        }
    }


}
