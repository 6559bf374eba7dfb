/*
 * Holds the ad plugin configuration that Gson fills from JSON: a version number, a map of feature
 * keys to states, and per-package filters for pop-menu and folder recommendations. States are 0
 * closed, 1 open and 2 show to desktop, and stateInConfig accepts only those three. equals
 * compares the version, the state map and both filter maps entry by entry. AdConfigUtils relies on
 * equals to decide whether a pushed config differs. getNetworkStatus flattens the version and
 * states into strings, and the getFilter methods decide per package whether a recommendation may
 * appear.
 */
package com.android.launcher3.plugin.config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AdConfig {
    int ver;
    public static final int PT_STATUS_OPEN = 1;
    public static final int PT_STATUS_CLOSE = 0;
    public static final int PT_STATUS_SHOW_TO_DESTOP = 2;
    /**
     * Feature key to state, such as popmenu_recommend, folder_recommend or menu_recommend. Gson
     * fills it from the JSON field of the same name, and setPtKeyValue never adds keys to it.
     */
    Map<String,Integer> pt = new HashMap<>();

    Filter pt_filter = new Filter();

    public Map<String, Integer> getPt() {
        return pt;
    }

    public void setPt(Map<String, Integer> pt) {
        this.pt = pt;
    }

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public Filter getPt_filter() {
        return pt_filter;
    }

    public void setPt_filter(Filter pt_filter) {
        this.pt_filter = pt_filter;
    }


    @Override
    public String toString() {
        // Produces space-separated pairs in each map's iteration order. Example: ver 3 with pt
        // {folder_recommend:2} starts "ver:3 folder_recommend:2", followed by the pop-menu filter
        // entries and then the folder filter entries.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ver:");
        stringBuilder.append(ver);
        for(String key:pt.keySet()){
            stringBuilder.append(" ");
            stringBuilder.append(key);
            stringBuilder.append(":");
            stringBuilder.append(pt.get(key));
        }

        if(pt_filter!=null){
            Iterator<String> iterator = pt_filter.popmenu_recommend.keySet().iterator();
            while (iterator.hasNext()){
                String key = iterator.next();
                stringBuilder.append(" ");
                stringBuilder.append(key);
                stringBuilder.append(":");
                stringBuilder.append(pt_filter.popmenu_recommend.get(key));
            }

            Iterator<String> iterator2 = pt_filter.folder_recommend.keySet().iterator();
            while (iterator2.hasNext()){
                String key = iterator2.next();
                stringBuilder.append(" ");
                stringBuilder.append(key);
                stringBuilder.append(":");
                stringBuilder.append(pt_filter.folder_recommend.get(key));
            }
        }


        return stringBuilder.toString();
    }

    @Override
    public boolean equals(Object obj) {
        // Any failure is caught and yields false, such as obj being null or not an AdConfig, or a
        // filter being null.
        boolean isEquals = false;
        try {
            AdConfig otherConfig = (AdConfig) obj;
            if(getVer() != otherConfig.getVer()){
                return false;
            }

            // Sizes are checked first. With equal sizes, finding every local key in the other map
            // proves the key sets match, so the loops below only need to scan this side.
            if(otherConfig.getPt().size() != getPt().size()){
                return false;
            }

            if(otherConfig.getPt_filter().popmenu_recommend.size() != getPt_filter().popmenu_recommend.size()){
                return false;
            }

            if(otherConfig.getPt_filter().folder_recommend.size() != getPt_filter().folder_recommend.size()){
                return false;
            }

            Iterator<String> iterator = getPt().keySet().iterator();
            Set<String> otherkeys = otherConfig.getPt().keySet();
            while (iterator.hasNext()){
                String key = iterator.next();
                if(!otherkeys.contains(key)){
                    return false;
                }else{
                    if(getPt().get(key) != otherConfig.getPt().get(key)){
                        return false;
                    }
                }
            }

            iterator = getPt_filter().popmenu_recommend.keySet().iterator();
            otherkeys = otherConfig.getPt_filter().popmenu_recommend.keySet();
            while (iterator.hasNext()){
                String key = iterator.next();
                if(!otherkeys.contains(key)){
                    return false;
                }else{
                    if(getPt_filter().popmenu_recommend.get(key) != otherConfig.getPt_filter().popmenu_recommend.get(key)){
                        return false;
                    }
                }
            }

            iterator = getPt_filter().folder_recommend.keySet().iterator();
            otherkeys = otherConfig.getPt_filter().folder_recommend.keySet();
            while (iterator.hasNext()){
                String key = iterator.next();
                if(!otherkeys.contains(key)){
                    return false;
                }else{
                    if(getPt_filter().folder_recommend.get(key) != otherConfig.getPt_filter().folder_recommend.get(key)){
                        return false;
                    }
                }
            }

            isEquals = true;
        }catch (Exception e){
            isEquals = false;
        }
        return isEquals;
    }

    /**
     * Example: 0, 1 or 2 returns true; 3 or -1 returns false.
     */
    public static boolean stateInConfig(int state) {
        if(!(state == AdConfig.PT_STATUS_OPEN || state == AdConfig.PT_STATUS_CLOSE || state == AdConfig.PT_STATUS_SHOW_TO_DESTOP)){
            return false;
        }
        return true;
    }

    /**
     * Example: ver 5 with pt {folder_recommend:2} gives {op_ver:"5", folder_recommend:"2"}.
     */
    public Map<String,String> getNetworkStatus(){
        Map<String,String> statusMap = new HashMap<String,String>();
        statusMap.put("op_ver",getVer()+"");

        for(String key:pt.keySet()){
            statusMap.put(key,pt.get(key)+"");
        }

        return statusMap;
    }

    /**
     * Only existing keys change and an unknown key is dropped, so the set of features is fixed by
     * the loaded JSON.
     */
    public void setPtKeyValue(String key, int value) {
        if(pt.containsKey(key)){
            pt.put(key,value);
        }
    }

    /**
     * Maps package names to states. Only a value of 2 lets a listed package's recommendation
     * through.
     */
    class Filter{
        Map<String, Integer> popmenu_recommend = new HashMap<String,Integer>();
        Map<String, Integer> folder_recommend = new HashMap<String,Integer>();

        public Map<String, Integer> getPopmenu_recommend() {
            return popmenu_recommend;
        }

        public void setPopmenu_recommend(Map<String, Integer> popmenu_recommend) {
            this.popmenu_recommend = popmenu_recommend;
        }

        public Map<String, Integer> getFolder_recommend() {
            return folder_recommend;
        }

        public void setFolder_recommend(Map<String, Integer> folder_recommend) {
            this.folder_recommend = folder_recommend;
        }
    }

    /**
     * An empty filter allows every package. Otherwise, for example, filter {pkg.a:2, pkg.b:1}
     * gives true for pkg.a, and false for pkg.b and any unlisted package.
     */
    public boolean getFilterPopmenu(String packageName) {
        if(pt_filter.getPopmenu_recommend().size() == 0){
            return true;
        }
        return getPt_filter().popmenu_recommend.containsKey(packageName) && getPt_filter().popmenu_recommend.get(packageName)==PT_STATUS_SHOW_TO_DESTOP;
    }

    /**
     * Same rule as getFilterPopmenu, applied to the folder filter.
     */
    public boolean getFilterFolder(String packageName) {
        if(pt_filter.getFolder_recommend().size() == 0){
            return true;
        }
        return getPt_filter().folder_recommend.containsKey(packageName) && getPt_filter().folder_recommend.get(packageName)==PT_STATUS_SHOW_TO_DESTOP;
    }
}
