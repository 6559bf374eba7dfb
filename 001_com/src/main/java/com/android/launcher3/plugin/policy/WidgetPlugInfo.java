/*
 * Describes a widget plugin whose size, category and settings live in a WidgetExtraInfo template.
 * Config parsing adds the (...) size group on top of the inherited stub parsing. Each newProxy
 * builds a separate copy of that template for the new instance.
 */
package com.android.launcher3.plugin.policy;

import android.text.TextUtils;

import com.android.launcher3.plugin.supportlib.InterfaceCast;
import com.android.launcher3.plugin.supportlib.WidgetExtraInfo;
import com.android.launcher3.plugin.supportlib.WidgetViewProvider;
import com.valvavio.launcher.model.external.Logger;

public class WidgetPlugInfo extends PlugInfo {

	WidgetExtraInfo mExtraInfo;
	public WidgetPlugInfo(WidgetExtraInfo extraInfo) {
		mExtraInfo = extraInfo;
	}
	@Override
	public void parserPluginConfig(String config) {
		super.parserPluginConfig(config);
		Logger.log(TAG, "parserPluginConfig:"+config);
		if(!TextUtils.isEmpty(config)){
			// Reads the first (...) group; for the documented (2x3) the text 2x3 is parsed and
			// stored as the template's size.
			int start_index = config.indexOf("(")+1;
			int end_index = config.indexOf(")");
			if(start_index == -1 || end_index == -1){
				return;
			}
			String stubs = config.substring(start_index, end_index).trim();
			Logger.log(TAG, "stubs config:"+stubs);
			if(!TextUtils.isEmpty(stubs)){
				mExtraInfo.setSize(	parserSize(stubs));
			}
		}
	}
	String mTitle;
	/**
	 * eg: 2x3
	 */
	int[] parserSize(String config) {
		int[] size = new int[2];
		
		// Reads only the single characters on each side of the first x, so 2x3 gives {2, 3}. A
		// string shorter than three characters or without an x gives the default {1, 1}.
		if(config!= null && config.length()>=3 && config.contains("x")){
			int index = config.indexOf("x");
			String sLine = String.valueOf(config.charAt(index-1));
			 index = config.indexOf("x");
			String columnStr = String.valueOf(config.charAt(index+1));
			
			size[0] = Integer.parseInt(sLine);
			size[1] = Integer.parseInt(columnStr);
		} else {
			size[0] = 1;//defalt
			size[1] = 1;
		}
		
		return size;
	}
	
	public void setCategory(String name){
		if(mExtraInfo!=null){
			mExtraInfo.setCategory(name);
		}
	}

	public void setTitle(String title){
		mTitle = title;
	}
	@Override
	public String getPlugTittle() {
		return mTitle;
	}

	@Override
	public int[] getSize() {
		// Comes from the template, so a parsed (...) group changes it.
		return mExtraInfo.getSize();
	}
	
	public WidgetExtraInfo getExtraInfo(){
		return mExtraInfo;
	}

	@Override
	public IProxy newProxy(ApkContext apkContext, ClassLoader classLoader,
			Object host,String tag) {
		// Each proxy gets its own copy of the extra info, with its tag as the widget id.
		WidgetExtraInfo extraInfo = new WidgetExtraInfo(mExtraInfo.getSize());
		extraInfo.setCategory(mExtraInfo.getCategory());
		extraInfo.setBundle(mExtraInfo.getBundleFromLauncher(null));
		extraInfo.setWidgetId(tag);
		IWidgetProvider provider = null;
		try {
			
			provider = (IWidgetProvider) InterfaceCast.cast(
					IWidgetProvider.class, 
					((Class<?>) classLoader.loadClass(getPlugName()))
						.newInstance(),
						new Class[] { IWidgetProvider.class, WidgetViewProvider.class });
			// The per-instance copy is attached rather than the template; on any exception the
			// method returns null.
			provider.attach(apkContext, host, extraInfo);
		} catch (Exception e) {
			e.printStackTrace();
			provider = null;
		}
		return provider;
	}

}
