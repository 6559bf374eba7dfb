/*
 * Describes a shortcut plugin backed by a resolved activity entry; it is fixed at one cell and
 * newProxy returns null, so no proxy is created.
 */
package com.android.launcher3.plugin.policy;

import android.content.Context;
import android.content.pm.ResolveInfo;

public class ShortPlugInfo extends PlugInfo {

	ResolveInfo mInfo;
	Context mApkContext;
	String mTittle;
	public ShortPlugInfo(Context apkContext,ResolveInfo object) {
		mApkContext = apkContext;
		mInfo = object;
	}
	@Override
	public String getPlugTittle() {
		if(mTittle == null){
			// The label is loaded once from the plugin context and cached; with no label resource
			// the title stays null.
			if(mInfo.activityInfo.labelRes != 0){
				mTittle = mApkContext.getResources().getString(mInfo.activityInfo.labelRes);
			}
		}
		return mTittle;
	}

	@Override
	public int[] getSize() {
		return new int[]{1,1};
	}

	@Override
	public IProxy newProxy(ApkContext otherContext, ClassLoader classLoader, Object host,
			String tag) {
		return null;
	}
	
	public ResolveInfo getResolveInfo(){
		return mInfo;
	}
}
