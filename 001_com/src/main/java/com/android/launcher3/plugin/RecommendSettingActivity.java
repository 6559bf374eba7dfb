/*
 * Shows a settings screen with on/off switches for pop-menu, folder and quick-panel
 * recommendations. The activity sets up tinting, a transparent status bar on Lollipop and later,
 * and any device style, then hosts the preference fragment. The fragment reads each feature's
 * state from the shared AdConfig held by AdConfigFactory. A missing or zero value hides the
 * switch, 2 shows it on, and other values show it off. Flipping a switch writes 2 or 1 back into
 * that config and into LauncherPrefs, and createAdConfig reads those LauncherPrefs values again on
 * its next reload.
 */
package com.android.launcher3.plugin;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.launcher3.FolderLewa;
import com.android.launcher3.R;
import com.android.launcher3.plugin.config.AdConfigFactory;
import com.android.launcher3.popmenu.PopMenuRecommender2;
import com.obvitix.style.manager.StyleManager;
import com.obvitix.style.widget.LewaSwitchPreference;
import com.obvitix.style.widget.TintManager;
import com.valvavio.launcher.model.LauncherPrefs;
import com.valvavio.launcher.model.DeviceProfile;
import com.valvavio.launcher.model.external.ExternalResources;

public class RecommendSettingActivity extends Activity {

    /**
     * Created in onCreate and released in onDestroy; the null check there guards a destroy that
     * happens without a finished onCreate.
     */
    private TintManager tintManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        tintManager = new TintManager();
        tintManager.apply(this, false, true);
        // On Lollipop and later, content is laid out behind the status and navigation bars, and
        // the status bar is drawn transparent. The translucent flags are cleared first because
        // they would override the explicit status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.TRANSPARENT);
        }

        // The style is applied before the fragment transaction is committed, so it is already
        // active when the preference views are created.
        if (DeviceProfile.hasStyle()) {
            StyleManager.getInstance().applyStyle(DeviceProfile.getStyle());
        }

        // replace, rather than add, keeps a single settings fragment in the container even when
        // the activity is recreated and the fragment manager restores the old one.
        getFragmentManager().beginTransaction()
                .replace(R.id.content, new LauncherRecommendSettingsFragment())
                .commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tintManager != null)
            tintManager.destroy();
    }

    public static class LauncherRecommendSettingsFragment extends PreferenceFragment
            implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

        /**
         * Checked state of each switch, true when the config value is 2. It only matters when the
         * matching isShow flag is true.
         */
        private boolean isPopMenuRecommend;
        private boolean isFolderRecommend;
        private boolean isQuickPanelRecommend;

        /**
         * Whether each switch stays on screen; false when the config lacks the key or holds 0.
         */
        private boolean isShowPopMenuRecommend;
        private boolean isShowFolderRecommend;
        private boolean isShowQuickPanelRecommend;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.recommend_preferences);

            // These calls must come before the switches are set up, because they fill the fields
            // read below. They also need AdConfigFactory to hold a loaded config, since
            // getAdConfig().getPt() is dereferenced directly.
            isPopMenuRecommend();
            isFolderRecommend();
            isQuickPanelRecommend();

            LewaSwitchPreference popMenuRecommend = (LewaSwitchPreference) findPreference("config_popmenu_recommend");
            popMenuRecommend.setTitle(ExternalResources.getLocalizedString(getActivity(), R.string.poptouch_recommend, "poptouch_recommend"));
            // Not persistent, so the switch stores nothing itself; the setters below save the
            // choice as an int in LauncherPrefs instead.
            popMenuRecommend.setPersistent(false);
            popMenuRecommend.setSwitchChecked(isPopMenuRecommend);
            popMenuRecommend.setOnPreferenceChangeListener(this);
            // The switch is fully configured before removal, so findPreference must still find it
            // in the XML even for a hidden feature.
            if (!isShowPopMenuRecommend) {
                getPreferenceScreen().removePreference(popMenuRecommend);
            }

            LewaSwitchPreference folderRecommend = (LewaSwitchPreference) findPreference("config_folder_recommend");
            folderRecommend.setTitle(ExternalResources.getLocalizedString(getActivity(), R.string.folder_recommend, "folder_recommend"));
            folderRecommend.setPersistent(false);
            folderRecommend.setSwitchChecked(isFolderRecommend);
            folderRecommend.setOnPreferenceChangeListener(this);
            if (!isShowFolderRecommend) {
                getPreferenceScreen().removePreference(folderRecommend);
            }

            LewaSwitchPreference quickPanelRecommend = (LewaSwitchPreference) findPreference("config_quick_panel_recommend");
            quickPanelRecommend.setTitle(ExternalResources.getLocalizedString(getActivity(), R.string.quick_panel_recommend, "quick_panel_recommend"));
            quickPanelRecommend.setPersistent(false);
            quickPanelRecommend.setSwitchChecked(isQuickPanelRecommend);
            quickPanelRecommend.setOnPreferenceChangeListener(this);
            if (!isShowQuickPanelRecommend) {
                getPreferenceScreen().removePreference(quickPanelRecommend);
            }

        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if ("config_popmenu_recommend".equals(preference.getKey())) {
                setPopMenuRecommend((Boolean) newValue);
                setAdconfig("popmenu_recommend", (Boolean) newValue ? 2 : 1);
            } else if ("config_folder_recommend".equals(preference.getKey())) {
                setFolderRecommend((Boolean) newValue);
                setAdconfig("folder_recommend", (Boolean) newValue ? 2 : 1);
            } else if ("config_quick_panel_recommend".equals(preference.getKey())) {
                setQuickPanelRecommend((Boolean) newValue);
                setAdconfig("menu_recommend", (Boolean) newValue ? 2 : 1);
            }
            return true;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Clicks are not consumed here; returning false leaves default click handling in
            // place.
            return false;
        }

        /**
         * setPtKeyValue changes only keys already in the map. A switch is shown only when its key
         * exists, so writes from shown switches reach the map.
         */
        public void setAdconfig(String key, int value) {
            AdConfigFactory.getAdConfig().setPtKeyValue(key, value);
        }

        /**
         * Example: pt {popmenu_recommend:2} shows the switch checked, and {popmenu_recommend:1}
         * shows it unchecked. A missing key or 0 hides it and leaves isPopMenuRecommend at false.
         */
        public void isPopMenuRecommend() {
            if (AdConfigFactory.getAdConfig().getPt().containsKey("popmenu_recommend") &&
                    AdConfigFactory.getAdConfig().getPt().get("popmenu_recommend") != 0) {
                isShowPopMenuRecommend = true;
                isPopMenuRecommend = AdConfigFactory.getAdConfig().getPt().get("popmenu_recommend") == 2;
            } else {
                isShowPopMenuRecommend = false;
            }
        }

        /**
         * Saves 2 or 1 under config_popmenu_recommend. createAdConfig reads that key back to
         * override popmenu_recommend on reload. The method then opens or closes all pop-menu
         * recommendations at once.
         */
        public void setPopMenuRecommend(boolean popMenuRecommend1) {
            isPopMenuRecommend = popMenuRecommend1;
            LauncherPrefs.getInstance().putInt("config_popmenu_recommend", isPopMenuRecommend ? 2 : 1);
            if (isPopMenuRecommend) {
                PopMenuRecommender2.openAll();
            } else {
                PopMenuRecommender2.closeAll();
            }
        }

        /**
         * Same rule as isPopMenuRecommend, applied to the folder_recommend key.
         */
        public void isFolderRecommend() {
            if (AdConfigFactory.getAdConfig().getPt().containsKey("folder_recommend") &&
                    AdConfigFactory.getAdConfig().getPt().get("folder_recommend") != 0) {
                isShowFolderRecommend = true;
                isFolderRecommend = AdConfigFactory.getAdConfig().getPt().get("folder_recommend") == 2;
            } else {
                isShowFolderRecommend = false;
            }
        }

        public void setFolderRecommend(boolean folderRecommend1) {
            isFolderRecommend = folderRecommend1;
            LauncherPrefs.getInstance().putInt("config_folder_recommend", isFolderRecommend ? 2 : 1);
            // Turning folder recommendations on sets true for every name in
            // FolderLewa.folderNames. Turning them off leaves those per-folder flags as they are.
            if (isFolderRecommend) {
                for (String name : FolderLewa.folderNames) {
                    LauncherPrefs.getInstance().putBoolean(name, Boolean.valueOf(true));
                }
            }
        }

        /**
         * The quick panel uses menu_recommend in the config but config_quick_panel_recommend in
         * LauncherPrefs.
         */
        public void isQuickPanelRecommend() {
            if (AdConfigFactory.getAdConfig().getPt().containsKey("menu_recommend") &&
                    AdConfigFactory.getAdConfig().getPt().get("menu_recommend") != 0) {
                isShowQuickPanelRecommend = true;
                isQuickPanelRecommend = AdConfigFactory.getAdConfig().getPt().get("menu_recommend") == 2;
            } else {
                isShowQuickPanelRecommend = false;
            }
        }

        /**
         * Unlike the other two setters, this one only saves the value and triggers no further
         * action.
         */
        public void setQuickPanelRecommend(boolean quickPanelRecommend1) {
            isQuickPanelRecommend = quickPanelRecommend1;
            LauncherPrefs.getInstance().putInt("config_quick_panel_recommend", isQuickPanelRecommend ? 2 : 1);
        }
    }
}
