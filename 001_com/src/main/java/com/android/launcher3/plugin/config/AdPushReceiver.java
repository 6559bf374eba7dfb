/*
 * Handles a pushed ad config delivered as JSON in the body extra. A parsable push is accepted only
 * if its version is not older than the default and all its states are valid; it is then compared
 * with the local config. If it differs, it is saved, installed in AdConfigFactory, and reported to
 * NetworkClient and PluginManager, and flags in the plugin SharedPreferences record the change. If
 * it matches, the entries in state 2 are handed to PluginManager again and the update-needed flag
 * is set.
 */
package com.android.launcher3.plugin.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.launcher3.plugin.PluginManager;
import com.valvavio.launcher.model.external.ImageHelper;
import com.valvavio.launcher.network.NetworkClient;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class AdPushReceiver extends BroadcastReceiver {
    private static final String TAG = AdPushReceiver.class.getSimpleName();
    /**
     * Preference file and keys written in onReceive. ConfigChanged becomes true after a differing
     * push; NeedUpdateWhenConfigNotChanged becomes true only after a matching push that has
     * state-2 entries.
     */
    public static final String PlugSpName = "plugin";
    public static final String ConfigChanged = "ConfigChanged";
    public static final String NeedUpdateWhenNotChanged = "NeedUpdateWhenConfigNotChanged";

    @Override
    public void onReceive(Context context, Intent intent) {
        String content = intent.getStringExtra("body");
        Log.d(TAG,"receive ad content:"+content);
        AdConfig serverConfig = AdConfigUtils.parserString(content);
        AdConfig localConfig;
        if (serverConfig == null) {
            Log.d(TAG,"push config string not support");
        } else {
            // createAdConfig must run first, because it loads the default config that
            // getAdDefaultConfig returns on the next line.
            localConfig = AdConfigFactory.createAdConfig(context);
            // The push is checked against the default rather than the local config, so it only
            // needs the minimum version.
            if(!AdConfigUtils.supportConfig(AdConfigFactory.getAdDefaultConfig(),serverConfig)){
                Log.d(TAG,"current config version two low, not support");
            }else{
                if(AdConfigUtils.configChanged(localConfig,serverConfig)){
                    Log.d(TAG,"config changed!");
                    // The push is saved before setConfigChanged, so the reload that call forces
                    // finds the new file.
                    savePushConfig(context, content);
                    AdConfigFactory.setConfigChanged(true,serverConfig);
                    NetworkClient.getInstance().setNetworkStatus(serverConfig.getNetworkStatus());

                    // localConfig still refers to the config in use before this push, so
                    // PluginManager receives both the old and the new config.
                    PluginManager.getInstance().configChanged(localConfig,serverConfig);

                    SharedPreferences preferences = context.getSharedPreferences(PlugSpName,Context.MODE_PRIVATE);
                    // commit writes synchronously; NeedUpdateWhenConfigNotChanged is reset because
                    // the config did change.
                    preferences.edit().putBoolean(NeedUpdateWhenNotChanged,false).putBoolean(ConfigChanged,true).commit();
                }else{
                    Log.d(TAG,"config not changed!");
                    // Entries in state 2 are sent again even though nothing changed, and the flag
                    // is set only when there is at least one.
                    List<String> openSuccessList = AdConfigUtils.getConfigStateFit(localConfig, AdConfig.PT_STATUS_SHOW_TO_DESTOP);
                    if(openSuccessList.size() > 0){
                        PluginManager.getInstance().pushConfigNotChanged(openSuccessList,AdConfig.PT_STATUS_SHOW_TO_DESTOP);
                        SharedPreferences preferences = context.getSharedPreferences(PlugSpName,Context.MODE_PRIVATE);
                        preferences.edit().putBoolean(NeedUpdateWhenNotChanged,true).commit();
                    }
                }
            }
        }
    }

    /**
     * The ImageHelper copy is stored even if the file write fails. createAdConfig reads that copy
     * only when the file is absent.
     */
    void savePushConfig(Context context,String config){
        File file = new File(context.getFilesDir(),"ad_config.json");
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(file);
            fileWriter.write(config);
            fileWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ImageHelper.putString(context,"lewa_ad_config",config);
    }
}
