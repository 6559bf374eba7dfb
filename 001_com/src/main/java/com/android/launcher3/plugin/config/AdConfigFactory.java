/*
 * Loads and caches the process-wide AdConfig. The default from the asset ad_config_c.json is read
 * once and sets the minimum accepted version. The active config comes from the vendor file,
 * overridden by the app's private ad_config.json or, when that file is absent, by the string
 * stored through ImageHelper, and falls back to the default. Saved switch choices from
 * LauncherPrefs are then laid over the result. getAdDefaultConfig returns null until
 * createAdConfig has run, and getAdConfig returns null until createAdConfig or setConfigChanged
 * has run.
 */
package com.android.launcher3.plugin.config;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.valvavio.launcher.model.LauncherPrefs;
import com.valvavio.launcher.model.external.ImageHelper;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AdConfigFactory  {

    private static final String VENDOR_CONFIG_PATH = "/system/etc/launcher/ad_config.json";

    private static AdConfig adDefaultConfig;

    private static AdConfig adConfig;

    // forces the config to be reloaded on the next createAdConfig call
    public static boolean configChanged = false;

    public static AdConfig createAdConfig(Context context) {
        Gson gson = null;
        if(adDefaultConfig == null){
            gson = new Gson();
            try {
                adDefaultConfig = gson.fromJson(new InputStreamReader(context.getAssets().open("ad_config_c.json")), AdConfig.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Without a default there is no minimum version to check candidates against, so
            // loading stops with an exception.
            if(adDefaultConfig == null){
                throw new RuntimeException("must have default ad config");
            }
        }

        // The cached value is discarded, so a config installed by setConfigChanged is replaced by
        // what is read from storage. The flag is cleared at once, so one change causes one reload.
        if(adConfig == null ||  configChanged){
            adConfig = null;
            configChanged = false;

            if(gson == null){
                gson = new Gson();
            }

            File vendorConfigFile = new File(VENDOR_CONFIG_PATH);

            // A vendor config older than the default throws inside the try, so it is only logged
            // and left unused.
            if( vendorConfigFile.exists()){
                try {
                    AdConfig config = gson.fromJson(new FileReader(vendorConfigFile),AdConfig.class);
                    if(config.getVer() >= adDefaultConfig.getVer()){
                        adConfig = config;
                    }else{
                        throw new RuntimeException("must have right vendor ad config");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The private file, written by AdPushReceiver.savePushConfig, takes precedence over
            // the vendor config when it is new enough. A stale one is deleted so it is not read
            // again.
            File configFile =  new File(context.getFilesDir(),"ad_config.json");
            if( configFile.exists()){
                try {
                    AdConfig config = gson.fromJson(new FileReader(configFile),AdConfig.class);
                    if(config.getVer() >= adDefaultConfig.getVer()){
                        adConfig = config;
                    }else{
                        configFile.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                // The stored string is consulted only when the private file is missing. A stale
                // string is cleared, and TextUtils.isEmpty then skips it on later loads.
                String config = ImageHelper.getString(context,"lewa_ad_config",null);
                if(!TextUtils.isEmpty(config)){
                    AdConfig storageConfig = gson.fromJson(config,AdConfig.class);
                    if(storageConfig.getVer() >= adDefaultConfig.getVer()){
                        adConfig = storageConfig;
                    }else{
                        ImageHelper.putString(context,"lewa_ad_config","");
                    }
                }
            }

            // When adConfig is the default object itself, the LauncherPrefs overrides below also
            // change adDefaultConfig's map.
            if(adConfig == null){
                adConfig = adDefaultConfig;
            }

            // A saved switch value replaces the config value, while -1 means no choice was ever
            // saved; keys absent from the config are not added. Example: config_folder_recommend 1
            // with pt {folder_recommend:2} leaves pt {folder_recommend:1}.
            int POPMENU_RECOMMEND = LauncherPrefs.getInstance().getInt("config_popmenu_recommend", -1);
            if(POPMENU_RECOMMEND >= 0 && adConfig.getPt().containsKey("popmenu_recommend")){
                adConfig.getPt().put("popmenu_recommend", POPMENU_RECOMMEND);
            }

            int FOLDER_RECOMMEND = LauncherPrefs.getInstance().getInt("config_folder_recommend", -1);
            if(FOLDER_RECOMMEND >= 0 && adConfig.getPt().containsKey("folder_recommend")){
                adConfig.getPt().put("folder_recommend", FOLDER_RECOMMEND);
            }

            int QUICK_PANEL_RECOMMEND = LauncherPrefs.getInstance().getInt("config_quick_panel_recommend", -1);
            if(QUICK_PANEL_RECOMMEND >= 0 && adConfig.getPt().containsKey("menu_recommend")){
                adConfig.getPt().put("menu_recommend", QUICK_PANEL_RECOMMEND);
            }
        }

        return adConfig;
    }

    /**
     * Installs a config immediately. When changed is true, the next createAdConfig call discards
     * it and reloads from storage.
     */
    public static void setConfigChanged(boolean changed,AdConfig config){
        configChanged = changed;
        adConfig = config;
    }

    public static AdConfig getAdDefaultConfig() {
        return adDefaultConfig;
    }

    public static AdConfig getAdConfig() {
        return adConfig;
    }
}
