package com.android.launcher3.plugin.policy;

import android.view.View;

/**
 * Common Plugin interface
 * 
 */
public interface PlugIn {
	/**
	 * create plugin environment, class loader
	 */
	void createWidgetProvider(String title);
	
	/**
	 * 判断插件是否还存活
	 */
	boolean isAlive();
	
	/**
	 * 获取之前已经创建好的插件View
	 */
	View getView(String title);
	/*************************** Life Method *******************************/
	void onCreate(String title);
	void onResume(String title);
	
	/**
	 * 刷新当前的插件视图
	 */
	void update(String title);
	
	void onPause(String title);
	void onDestory(String title);
	/**
	 * Destroys every instance made through createWidgetProvider, whatever its title; the other
	 * life methods each address one instance by the title given at creation.
	 */
	void clearAll();
	/*************************** Life Method *******************************/
	
	/*************************** Plug Info *******************************/
	PlugInfo getPlugInfo();
	/*************************** Plug Info *******************************/
}
