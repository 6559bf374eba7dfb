/*
 * Describes one plugin: its provider component, load path, version, container type and preview,
 * plus two lists of match keys filled from a config string. parserPluginConfig reads the first
 * [...] group into mStubs and the first {...} group into mTypeStubs, which isStubMatch and
 * isTypeStubMatch then search. Subclasses supply the title, the size and newProxy, which builds
 * the object the host talks to.
 */
package com.android.launcher3.plugin.policy;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.valvavio.launcher.model.external.Logger;

import java.util.ArrayList;
import java.util.List;

abstract public class PlugInfo {
	/**
	 * 插件来源类型
	 *
	 */
	public static final class PluginSourceType {
		public static final int intTHIRD_APK = 0;
		public static final int FILE_APK = intTHIRD_APK;
		public static final int SOURCE_CODE = intTHIRD_APK;
	}
	/**
	 * 该插件提供的包装方式，Widget，Shortcut，Embed
	 *
	 */
	public static final class PluginContainerType {
		public static final int WIDGET = 0;
		public static final int SHORTCUT = 1;
		public static final int EMBED = 2;
	}
	public static final Logger.LogTag TAG = new Logger.LogTag(PlugInfo.class.getSimpleName());
	/**
	 * 插件容器类型
	 */
	private int mContainerType;
	
	/**
	 * 应用图标/小部件缩略图
	 */
	private Drawable mPreview;
	public String loadPath;

	/**
	 * 应用启动包名，类名，缺省无效
	 */
	private ComponentName mProvider;
	public int version;
	
	/**
	 * Both lists only grow: each parserPluginConfig call appends and nothing clears them, so
	 * parsing the same config twice adds duplicates.
	 */
	protected List<String> mStubs = new ArrayList<String>();
	protected List<String> mTypeStubs = new ArrayList<String>();
	
	/**
	 * @return  返回该插件容器类型
	 */
	public int getContainerType() {
		return mContainerType;
	}
	/**
	 * @param type 设置该插件容器类型 {@link PluginContainerType}
	 */
	public void setContainerType(int type) {
		this.mContainerType = type;
	}
	
	/**
	 * @return 获取该插件可用图标
	 */
	public Drawable getPreview() {
		return mPreview;
	}
	
	public void setPreview(Drawable preview) {
		this.mPreview = preview;
	}
	
	/**
	 * @return 该插件的标题
	 */
	public abstract String getPlugTittle();
	
	/**
	 * 获取该插件类型的尺寸<br>
	 * int[0] 行数，int[1] 列数
	 */
	public abstract int[] getSize();
	
	public ComponentName getProvider() {
		return mProvider;
	}
	
	public void setProvider(ComponentName provider) {
		this.mProvider = provider;
	}
	
	/**
	 * Requires setProvider to have been called first; toString depends on this too.
	 */
	public String getPlugName() {
		return mProvider.getClassName();
	}

	/**
	 * 创建该插件对象，用于接口交互
	 */
	abstract public IProxy  newProxy(ApkContext apkContext,ClassLoader classLoader, 
			Object host,String title);

	/**
	 * @param stub
	 * @return 在stubs里面查找stub，判断是否匹配
	 */
	public boolean isStubMatch(String stub) {
		// Null or empty keys never match; the parsers never store empty entries either.
		if(TextUtils.isEmpty(stub)){
			return false;
		}
		return mStubs.contains(stub);
	}
	public boolean isTypeStubMatch(String typeStub) {
		if(TextUtils.isEmpty(typeStub)){
			return false;
		}
		return mTypeStubs.contains(typeStub);
	}
	
	/**
	 * 解析插件具体的配置
	 * @param config 
	 * eg:	[app_desktop][plugin_name][app_desktop],
	 * 		{all_app_fragment_group},
	 * 		(2x3)
	 */
	public void parserPluginConfig(String config){
		Logger.log(TAG, "parserPluginConfig:"+config);
		if(!TextUtils.isEmpty(config)){
			parserStubsConfig(config);
			parserTypeStubsConfig(config);
		}
	}
	
	/**
	 * 解析需要匹配的stub配置
	 * eg: [app_desktop],[]
	 * @param config
	 */
	private void parserStubsConfig(String config) {
		// Takes the text between the first [ and the first ]. For the documented example the
		// result is app_desktop, so only the first bracket group counts and later groups such as
		// [plugin_name] are ignored.
		int start_index = config.indexOf("[")+1;
		int end_index = config.indexOf("]");
		if(start_index == -1 || end_index == -1){
			return;
		}
		String stubs = config.substring(start_index, end_index).trim();
		Logger.log(TAG, "stubs config:"+stubs);
		if (!TextUtils.isEmpty(stubs)) {
			// Comma-separated entries are trimmed and blank ones dropped: [a, ,b] yields a and b.
			String[] strArray = stubs.split(",");
			for (String tempStr : strArray) {
				tempStr = tempStr.trim();
				if(!TextUtils.isEmpty(tempStr)){
					mStubs.add(tempStr);
				}
			}
		}
	}

	private void parserTypeStubsConfig(String config) {
		// Same scheme as the stub parser, but for the first {...} group; the documented example
		// stores all_app_fragment_group.
		int start_index = config.indexOf("{")+1;
		int end_index = config.indexOf("}");
		if(start_index == -1 || end_index == -1){
			return;
		}
		String stubs = config.substring(start_index, end_index).trim();
		Logger.log(TAG, "type stubs config:"+stubs);
		if (!TextUtils.isEmpty(stubs)) {
			String[] strArray = stubs.split(",");
			for (String tempStr : strArray) {
				tempStr = tempStr.trim();
				if(!TextUtils.isEmpty(tempStr)){
					mTypeStubs.add(tempStr);
				}
			}
		}
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("plug_name:").append(getPlugName()).
		append(" title:").append(getPlugTittle()).
		append(" version:").append(version).
		append(" loadPath").append(loadPath).append(" container_type:").append(mContainerType);
		return builder.toString();
	}
}
