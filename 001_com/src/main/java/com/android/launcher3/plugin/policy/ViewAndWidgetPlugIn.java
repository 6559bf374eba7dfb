/*
 * Hosts the live widget instances of one plugin, keyed by title. createWidgetProvider reuses or
 * builds the package's ClassLoader through PluginManager, lazily builds one ApkContext that all
 * instances share, and asks the PlugInfo for a proxy. The lifecycle, view and update methods then
 * forward to the instance stored under the title, and they do nothing for unknown titles. The
 * shared context is dropped once the map empties.
 */
package com.android.launcher3.plugin.policy;

import android.content.Context;
import android.view.View;

import com.android.launcher3.plugin.PluginManager;
import com.android.launcher3.plugin.supportlib.LauncherManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ViewAndWidgetPlugIn implements PlugIn {
	
	Context mContext;
	LauncherManager mLauncherManager;
	PlugInfo mInfo;
	
	Map<String, IWidgetProvider> mWidgetProviderlist;
	@Override
	public PlugInfo getPlugInfo() {
		return mInfo;
	}

	public ViewAndWidgetPlugIn(Context context,
			LauncherManager launcherManager,PlugInfo info) {
		mContext = context;
		mLauncherManager = launcherManager;
		mInfo = info;
		init();
	}

	private void init(){
		mWidgetProviderlist = new HashMap<String, IWidgetProvider>();
	}
	@Override
	public void createWidgetProvider(String title) {
		try {
			// A title that already has a provider is left unchanged, so repeated calls create
			// nothing new.
			IWidgetProvider provider = mWidgetProviderlist.get(title);
			if (provider == null) {
				PluginManager manager = PluginManager.getInstance();

				String packageName = mInfo.getProvider().getPackageName();
				ClassLoader classLoader = manager.getClassLoader(packageName);
				// Loaders are cached per package name, so every title from the same package shares
				// one loader.
				if(classLoader == null){
					classLoader = PluginManager.makeClassLoader(mContext, mInfo.loadPath);
					manager.addClassLoader(packageName, classLoader);
				}
				if(apkContext == null){
				apkContext = new ApkContext(mContext, 0, mInfo.loadPath, classLoader);
				}
				
				// A null proxy, or any exception such as a failed cast, leaves the title
				// unregistered, so later calls for it do nothing.
				provider = (IWidgetProvider) mInfo.newProxy(apkContext, classLoader, mLauncherManager,title);

				if (provider != null) {
					mWidgetProviderlist.put(title, provider);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isAlive() {
		// Always reports false, whatever is registered.
		return false;
	}
	ApkContext apkContext;
	@Override
	public View getView(String title) {
		IWidgetProvider provider = mWidgetProviderlist.get(title);
		if (provider != null) {
			return provider.getRootView();
		}
		return null;
	}

	@Override
	public void onCreate(String title) {
		IWidgetProvider provider = mWidgetProviderlist.get(title);
		if (provider != null) {
			provider.performCreateInternal();
		}
	}

	@Override
	public void onResume(String title) {
		IWidgetProvider provider = mWidgetProviderlist.get(title);
		if (provider != null) {
			provider.performResumeInternal();
		}
	}
	@Override
	public void update(String title) {
		IWidgetProvider provider = mWidgetProviderlist.get(title);
		if (provider != null) {
			provider.updateWidget();
		}
	}
	@Override
	public void onPause(String title) {
		IWidgetProvider provider = mWidgetProviderlist.get(title);
		if (provider != null) {
			provider.performPauseInternal();
		}
	}

	@Override
	public void onDestory(String title) {
		IWidgetProvider provider = mWidgetProviderlist.get(title);
		if (provider != null) {
			provider.performDestroyInternal();
			mWidgetProviderlist.remove(title);
		}
		
		// Once the last provider is gone the shared ApkContext is released; the next
		// createWidgetProvider builds a fresh one.
		if (mWidgetProviderlist.isEmpty()) {
			apkContext = null;
		}
	}

	@Override
	public void clearAll() {
		if (!mWidgetProviderlist.isEmpty()) {
			Iterator<String> iterator = mWidgetProviderlist.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				IWidgetProvider provider = mWidgetProviderlist.get(key);
				provider.performDestroyInternal();
				// Removal goes through the iterator so the map can shrink during the loop without
				// a ConcurrentModificationException.
				iterator.remove();
			}
			apkContext = null;
		}
	}
}
