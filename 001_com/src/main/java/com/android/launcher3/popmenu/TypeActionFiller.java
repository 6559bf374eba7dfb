/*
 * Base class for a menu entry that targets an app, given either a package name or an intent that
 * is resolved to one. When only an intent is set, resolvePackageName must run first. It queries
 * matching activities and stores their joined package names as a custom name, which getPackageName
 * then returns in place of packageName. matchesPackage tests substring containment, so it also
 * works against that joined string. Subclasses supply findBestMatch to choose an index in a list
 * of menu items.
 */
package com.android.launcher3.popmenu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.amazonaws.mobileconnectors.cognito.internal.util.StringUtils;
import com.valvavio.launcher.model.external.Logger;

import java.util.List;

public abstract class TypeActionFiller {
    private Logger.LogTag logger = new Logger.LogTag("TypeActionFiller");
    private String customPackageName;
    protected Intent targetIntent;
    protected String packageName;
    protected String className;
    protected boolean enabled = true;

    public void setPackageName(String packageName){
        this.packageName = packageName;
    }

    protected boolean matchSpecialFilter(Context context, String label, String[] specialFilter, PopMenuRecommender2.ActionCategory type) {
        // Gives true when any filter ends with the label, and false for a null or empty filter
        // array or an empty label; e.g. label "cam" matches filter "com.x.cam".
        if(specialFilter != null && specialFilter.length != 0 && !StringUtils.isEmpty(label)){
            boolean matched = false;
            String[] filters = specialFilter;
            int count = specialFilter.length;

            for(int i = 0; i < count; ++i) {
                String filter = filters[i];
                if(filter.endsWith(label)) {
                    Logger.debug(logger, type.name() + "  specialFilter:" + label + "  -  " + filter);
                    matched = true;
                    break;
                }
            }
            return matched;
        } else {
            return false;
        }
    }

    public boolean matchesPackage(String packageName){
        String thisPackageName = getPackageName();
        // Containment, not equality: an argument of "com.a" matches "com.a.b", and it matches any
        // single name inside a joined custom name.
        return (thisPackageName != null && packageName != null && thisPackageName.contains(packageName));
    }

    protected void setCustomPackageName(String customPackageName){
        this.customPackageName = customPackageName;
    }

    protected Intent getTargetIntent(){
        return targetIntent;
    }

    protected void setTargetIntent(Intent intent){
        this.targetIntent = intent;
    }


    protected String getClassName() {
        return className;
    }

    protected void prependClassName(String className) {
        // Each new value goes in front, so prepending "B" and then "A" yields "AB".
        this.className = this.className == null ? className : className + this.className;
    }

    public String getPackageName(){
        // A custom name set by resolvePackageName always wins over packageName.
        if (customPackageName != null) {
            return customPackageName;
        }
        return this.packageName;
    }

    public void resolvePackageName(Context context){
        // Resolution happens only while packageName is unset; the result goes to customPackageName
        // and packageName stays null.
        if(this.packageName == null) {
            if(getTargetIntent() == null){
                throw new NullPointerException("PackageName and intent can not be null at the same time");
            }
            String matchPackageName = "";
            PackageManager pm = context.getPackageManager();
            int flags = PackageManager.MATCH_DEFAULT_ONLY;
            List<ResolveInfo> infoList = pm.queryIntentActivities(getTargetIntent(), flags);
            for(ResolveInfo info:infoList){
                // Each match is prepended without a separator, so matches "a" then "b" give "ba";
                // no matches leave the empty string as the custom name.
                matchPackageName = info.activityInfo.packageName + matchPackageName;
                Log.d("PopMenu : ", " obtainPackageNameByAction info mPackageName = " + this.packageName + " info.resolvePackageName = " + info.resolvePackageName + " info " + info.toString());
            }
            setCustomPackageName(matchPackageName);
        }
    }

    /**
     * Package-private, so only subclasses in this package can implement it.
     */
    abstract int findBestMatch(List<PopMenuItem> itemList, String title, String packageName);

    public String toString(){
        return  "TypeActionFiller : mPackageName = " + this.packageName
                + "  mClassName = " + this.className
                + "  mTargetIntent = " + this.targetIntent;
    }
}
