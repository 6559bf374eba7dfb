/*
 * Static helpers that parse pushed JSON into an AdConfig and compare or query configs by state.
 * AdPushReceiver uses them to validate a push against the default and to decide whether it differs
 * from the local config.
 */
package com.android.launcher3.plugin.config;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdConfigUtils {

    /**
     * Null or empty input and malformed JSON both return null.
     */
    public static AdConfig parserString(String string) {
        try {
            return TextUtils.isEmpty(string) ? null : new Gson().fromJson(new StringReader(string),AdConfig.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Example: with client ver 3, a server at ver 3 with every state in 0..2 passes; a server at
     * ver 2, or one with any state of 5, fails.
     */
    public static boolean supportConfig(AdConfig client, AdConfig server){
        return server.getVer() >= client.getVer() && stateSupport(server);
    }

    public static boolean stateSupport(AdConfig server){
        Map<String, Integer> pt = server.getPt();
        for(String key:pt.keySet()){
            if(!AdConfig.stateInConfig(pt.get(key))){
                return false;
            }
        }
        return true;
    }

    public static boolean configChanged(AdConfig local, AdConfig server) {
        return !local.equals(server);
    }

    /**
     * A key present on only one side counts as changed, a key on both sides compares the values,
     * and a key absent from both is unchanged.
     */
    public static boolean configChanged(AdConfig local, AdConfig server,String key) {
        boolean changed = false;
        Map<String, Integer> localPt = local.getPt();
        Set<String> localSet = localPt.keySet();
        Map<String, Integer> serverPt = server.getPt();
        Set<String> serverSet = serverPt.keySet();
        if(localSet.contains(key) ^ serverSet.contains(key)){
            changed = true;
        }else{
            if(localSet.contains(key) || serverSet.contains(key)){
                if(localPt.get(key) != serverPt.get(key)){
                    changed = true;
                }
            }
        }

        return changed;
    }

    /**
     * State 2 gives 2 and 1 gives 1; a missing key, 0 or any other value gives 0.
     */
    public static int getPluginState(AdConfig localConfig, String pluginPackageName) {
        Map<String, Integer> localPt = localConfig.getPt();
        Set<String> localKeys = localPt.keySet();
        if(!localKeys.contains(pluginPackageName)){
            return 0;
        }else{
            return localPt.get(pluginPackageName) == AdConfig.PT_STATUS_SHOW_TO_DESTOP ? AdConfig.PT_STATUS_SHOW_TO_DESTOP : (localPt.get(pluginPackageName) == AdConfig.PT_STATUS_OPEN ? AdConfig.PT_STATUS_OPEN : 0);
        }
    }

    /**
     * Example: pt {a:2, b:1, c:2} with config_state 2 gives a and c, in the map's iteration order.
     */
    public static List<String> getConfigStateFit(AdConfig localConfig, int config_state) {
        List<String> stateFitNames = new ArrayList<>();
        Map<String, Integer> localPt = localConfig.getPt();
        Iterator<String> iterator = localPt.keySet().iterator();
        while (iterator.hasNext()){
            String key = iterator.next();
            if(localPt.get(key)==config_state)
                stateFitNames.add(key);
        }
        return stateFitNames;
    }
}
