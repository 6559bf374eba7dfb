/*
 * Describes a plain view plugin whose title and size are null; per-tag extra info registered here
 * is handed to each new proxy.
 */
package com.android.launcher3.plugin.policy;

import com.android.launcher3.plugin.supportlib.ExtraInfo;
import com.android.launcher3.plugin.supportlib.InterfaceCast;
import com.android.launcher3.plugin.supportlib.ViewExtraInfo;
import com.android.launcher3.plugin.supportlib.ViewProvider;

import java.util.HashMap;

public class ViewPlugInfo extends PlugInfo {

	@Override
	public String getPlugTittle() {
		return null;
	}

	@Override
	public int[] getSize() {
		return null;
	}

	HashMap<String, ViewExtraInfo> mExtraInfoMap = new HashMap<String, ViewExtraInfo>();
	
	public void addExtraInfo(String tag,ViewExtraInfo extraInfo){
		if(tag!=null){
			mExtraInfoMap.put(tag, extraInfo);
		}
	}
	
	public void removeExtraInfo(String tag){
		if(mExtraInfoMap.containsKey(tag)){
			mExtraInfoMap.remove(tag);
		}
	}
	
	@Override
	public IProxy newProxy(ApkContext apkContext, ClassLoader classLoader,
			Object host,String tag) {
		IWidgetProvider provider = null;
		ExtraInfo info = mExtraInfoMap.get(tag);
		try {
			
			// Loads the provider class by name through the plugin loader, creates it with its
			// no-argument constructor and wraps it via InterfaceCast for IWidgetProvider and
			// ViewProvider. Any exception yields null, and an unregistered tag attaches null extra
			// info.
			provider = (IWidgetProvider) InterfaceCast.cast(
					IWidgetProvider.class, 
					((Class<?>) classLoader.loadClass(getPlugName()))
						.newInstance(),
						new Class[] { IWidgetProvider.class, ViewProvider.class });
			provider.attach(apkContext, host, info);
		} catch (Exception e) {
			e.printStackTrace();
			provider = null;
		}
		return provider;
	}

}
