/*
 * Loads plugin descriptions from a shared-storage folder and an app-private folder, then turns the
 * stubs named in the ad configuration into desktop shortcuts, widgets and embedded views. init
 * prepares the private folder and starts PlugInfoLoader, whose loadSuccess callback stores the
 * PlugInfo list, builds the shortcut, widget and embedded-view maps from the current config,
 * registers them with WidgetModelHelper and sets isInited. After that, each onResume compares a
 * freshly built config with oldConfig, or acts on two flags in the "plugin" SharedPreferences, and
 * adds, updates or removes items through the RemoveOrAddWidgetsCallbacks the launcher supplied.
 * The anonymous LauncherManager is what plugin code is given to launch activities, report events
 * and hand back its Context, whose class loader is kept in a static map keyed by package name.
 */
package com.android.launcher3.plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.launcher3.plugin.config.AdConfig;
import com.android.launcher3.plugin.config.AdConfigFactory;
import com.android.launcher3.plugin.config.AdConfigUtils;
import com.android.launcher3.plugin.policy.PlugInfo;
import com.android.launcher3.plugin.policy.ViewAndWidgetPlugIn;
import com.android.launcher3.plugin.supportlib.LauncherManager;
import com.android.launcher3.plugin.views.AdWidget;
import com.android.launcher3.plugin.views.CustomShortcut;
import com.android.launcher3.plugin.views.EmdView;
import com.android.launcher3.upgrade.VendorManager;
import com.valvavio.launcher.model.CategoryManager;
import com.valvavio.launcher.model.ItemInfo;
import com.valvavio.launcher.model.ShortcutInfo;
import com.valvavio.launcher.model.external.ImageHelper;
import com.valvavio.launcher.model.external.Logger;
import com.valvavio.launcher.model.render.WidgetModelHelper;
import com.valvavio.launcher.network.EventReporter;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginManager implements PlugInfoLoader.LoaderInfoCallback {
	/**
	 * Launcher-side operations this manager calls on the desktop; the instance is set in init and
	 * every desktop change goes through it, so init must run before onResume or any
	 * LauncherManager launch.
	 */
	public interface RemoveOrAddWidgetsCallbacks {
		void removeAdWidgetFromDestop(View views);

		boolean isShortcutExists(ShortcutInfo info);

		void addAdWidgetOrShortcutToDestop(
				ArrayList<ItemInfo> arrayList);

		void removeShortcutFromDestop(ArrayList<ShortcutInfo> shortcutInfos);

		void startActivityByLauncher(Intent intent);

		void updateWidgetList();
	}

	public static final String DefaultPluginName = "plugin.apk";
	public static final String PluginApkPath = "plugin/apks/";
	public static final String PluginApk_SdcardPath = "/sdcard/NE/launcher/plugin/apks/";
	public static final Logger.LogTag TAG = new Logger.LogTag(
			PluginManager.class.getSimpleName());

	static final boolean debugPlugin = true;

	/**
	 * Static list of embedded-view stub names, filled by the constructor; these stubs only receive
	 * config updates and are never placed on the desktop as items.
	 */
	static List<String> viewStubs = new ArrayList<String>();

	public static final String COMPONENT_MENU_RECOMMEND = "menu_recommend";
	public static final String COMPONENT_POPMENU_RECOMMEND = "popmenu_recommend";
	public static final String COMPONENT_FOLDER_RECOMMEND = "folder_recommend";

	private static PluginManager mPluginManager;
	/**
	 * Static and shared by every caller, keyed by package name; addClassLoader keeps the first
	 * non-null loader per key.
	 */
	private static final HashMap<String, ClassLoader> mClassLoaders = new HashMap<String, ClassLoader>();
	/**
	 * Set only at the end of a successful loadSuccess; until then onResume does nothing.
	 */
	public boolean isInited = false;
	/**
	 * Stub name lists that only ever grow: stubs vanishing from a later config stay here and are
	 * still checked each pass.
	 */
	List<String> shortcutStubs = new ArrayList<String>();
	List<String> widgetStubs = new ArrayList<String>();
	/**
	 * Baseline config that onResume diffs against; first set in loadSuccess and replaced after
	 * each diff pass.
	 */
	AdConfig oldConfig;
	private Context mContext;
	private Context mCurrentPluginContext;

	/**
	 * Item maps below are keyed by PlugInfo.getPlugName(), so one plugin yields at most one
	 * shortcut, one widget and one embedded view.
	 */
	private Map<String, CustomShortcut> mShortcutMap = new HashMap<String, CustomShortcut>();
	private Map<String, AdWidget> mWidgetMap = new HashMap<String, AdWidget>();
	private ArrayList<PlugInfo> mPlugInfoList = new ArrayList<PlugInfo>();
	private Map<String, EmdView> mEmdViewMap = new HashMap<String, EmdView>();

	private PluginManager.RemoveOrAddWidgetsCallbacks mCallbacks;

	LauncherManager mLauncherManager = new LauncherManager() {

		@Override
		public void startActivityAndProviderContext(Intent intent, Context context) {
			// For an intent flagged "is_to_plugin", the real target moves into extras and the
			// intent is redirected to PlugContentActivity in the launcher's package; such an
			// intent must carry a component, or getComponent().clone() throws.
			if (intent.getBooleanExtra("is_to_plugin", false)) {
				ComponentName mComponentName = intent.getComponent().clone();
				intent.putExtra("plugin_package_name", mComponentName.getPackageName());
				intent.putExtra("plugin_class_name", mComponentName.getClassName());
				ComponentName component = new ComponentName(mContext,
						PlugContentActivity.class);
				intent.setComponent(component);
				// Records the plugin's context and its class loader before launching.
				setCurrentPluginContext(context);
			}
			// Every intent, redirected or not, is launched by the launcher callbacks.
			mCallbacks.startActivityByLauncher(intent);
		}

		@Override
		public void providerContext(Context context) {
			setCurrentPluginContext(context);
		}

		@Override
		public void postEvent(String category, Map<String, String> params) {
			EventReporter.reportEvent(category, params);
		}

		@Override
		public String getChannelVendor() {
			return VendorManager.getInstance().getBatMobiChannel(mContext);
		}

		@Override
		public String getCategory(String value) {
			return CategoryManager.getCategory(value);
		}

		@Override
		public Bundle getBundleFromLauncher(Bundle bundle) {
			// Always returns null; the incoming bundle is ignored.
			return null;
		}

	};

	/**
	 * Private so that getInstance is the only way to obtain the manager; the three names match the
	 * COMPONENT_ constants.
	 */
	private PluginManager() {
		viewStubs.add("menu_recommend");
		viewStubs.add("popmenu_recommend");
		viewStubs.add("folder_recommend");
	}

	/**
	 * Lazily creates the single shared manager on first call.
	 */
	public static PluginManager getInstance() {
		if (mPluginManager == null) {
			mPluginManager = new PluginManager();
		}
		return mPluginManager;
	}

	/**
	 * Compares the value stored under "launcher_plugin_manager_version" with the fixed code. First
	 * run: stored 0 differs, so 228000 is written and false is returned; the next call finds them
	 * equal and returns true.
	 */
	boolean isLauncherVersionChanged() {
		final long versionCode = 228000L;
		boolean hasChanged = false;
		long plm_version = ImageHelper.getLong(mContext, "launcher_plugin_manager_version", 0L);
		if (plm_version != versionCode) {
			hasChanged = false;
			ImageHelper.putLong(mContext,
					"launcher_plugin_manager_version",
					versionCode);
		} else {
			hasChanged = true;
		}
		return hasChanged;
	}

	public void init(Context context,
	RemoveOrAddWidgetsCallbacks  callbacks) {
		Logger.log(TAG, "init");
		mCallbacks = null;
		mCallbacks = callbacks;
		this.mContext = context;
		String plugin_folder = mContext.getFilesDir().getAbsolutePath()
				+ "/" + PluginApkPath;
		// Rewrites a per-user path to the legacy data path, e.g.
		// "/data/user/0/pkg/files/plugin/apks/" becomes "/data/data/pkg/files/plugin/apks/".
		if (plugin_folder.contains("user/0")) {
			plugin_folder = plugin_folder.replace("user/0", "data");
		}
		File file = new File(plugin_folder);
		if (!file.exists()) {
			file.mkdirs();
		}
		File apk = new File(plugin_folder + DefaultPluginName);

		// The check only stores the current launcher version.
		if (apk.exists() && !isLauncherVersionChanged()) {
		}

		try {
			// The apk path is stored under the key "plugin.apk" whether or not the file exists; a
			// RuntimeException is printed so loading still starts.
			ImageHelper.putString(mContext, DefaultPluginName, apk.getAbsolutePath());
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

		// Results come back asynchronously through loadSuccess or loadFail on this object;
		// loadFail does nothing, so isInited stays false on failure.
		PlugInfoLoader mPlugInfoLoader = new PlugInfoLoader(mContext);
		mPlugInfoLoader.loadInfo(this, PluginManager.PluginApk_SdcardPath,
				plugin_folder);
	}

	public void pushConfigNotChanged(List<String> configChangedStubs,
			int sellect_times) {
	}

	/**
	 * One-shot refresh driven by the "NeedUpdateWhenConfigNotChanged" flag: only stubs in state 2
	 * are handled, without comparing against oldConfig, and oldConfig is left unchanged. Returns
	 * true when it ran, which makes onResume skip its diff pass for that resume.
	 */
	boolean updateDestopWhenConfigNotChanged(AdConfig newConfig) {
		Boolean bool = mContext.getSharedPreferences("plugin",
				Context.MODE_PRIVATE).getBoolean(
				"NeedUpdateWhenConfigNotChanged", false);
		if (bool) {
			ArrayList<ItemInfo> sh_list = new ArrayList<ItemInfo>();
			boolean isWidgetOrShortcutChanged = false;
			listAddNotRepeat(shortcutStubs, getShortCutList(newConfig));
			for (String stub : shortcutStubs) {
				int pluginState = 0;
				PlugInfo mPlugInfo = getPluginInfo(stub);
				if (mPlugInfo == null) {
					continue;
				}
				pluginState = AdConfigUtils.getPluginState(newConfig, stub);
				// State 2 means the item should be on the desktop; other states are ignored in
				// this pass.
				if (pluginState == 2) {

					CustomShortcut adShortcut = mShortcutMap.get(mPlugInfo
							.getPlugName());
					if (adShortcut == null) {
						adShortcut = new CustomShortcut(mPlugInfo);
						mShortcutMap.put(mPlugInfo.getPlugName(), adShortcut);
					}

					WidgetModelHelper.addShortcut(adShortcut);
					ShortcutInfo sh_info = adShortcut
							.createItemInfo(mContext);

					// The shortcut is registered with WidgetModelHelper either way, but queued for
					// the desktop only when the launcher reports it absent.
					if (!mCallbacks.isShortcutExists(sh_info)) {
						sh_list.add(sh_info);
					}

					isWidgetOrShortcutChanged = true;

				}
			}

			listAddNotRepeat(widgetStubs, getWidgetList(newConfig));

			for (String stub : widgetStubs) {
				int pluginState = 0;
				PlugInfo mPlugInfo = getPluginInfo(stub);
				if (mPlugInfo == null) {
					continue;
				}
				pluginState = AdConfigUtils.getPluginState(newConfig, stub);
				if (pluginState == 2) {

					AdWidget adWidget = mWidgetMap.get(mPlugInfo
							.getPlugName());

					// A new widget is created, registered and queued; an existing one is queued
					// again only when it has no views, e.g. after it was removed from the desktop.
					if (adWidget == null) {
						ViewAndWidgetPlugIn mViewAndWidgetPlugIn = new ViewAndWidgetPlugIn(
								mContext, mLauncherManager, mPlugInfo);
						adWidget = new AdWidget(mContext,
								mViewAndWidgetPlugIn);
						mWidgetMap.put(mPlugInfo.getPlugName(), adWidget);
						WidgetModelHelper.addWidget(adWidget, mPlugInfo.getPlugName());
						sh_list.add(adWidget.createItemInfo(mContext));
					} else {
						int views = adWidget.getViews().size();
						if (views <= 0) {
							sh_list.add(adWidget.createItemInfo(mContext));
						}
					}

					isWidgetOrShortcutChanged = true;

				}
			}
			// New items go to the launcher in one batch, and the widget list is refreshed once per
			// pass rather than per stub.
			if(sh_list.size()>0){
				mCallbacks.addAdWidgetOrShortcutToDestop(sh_list);
			}
			if(isWidgetOrShortcutChanged){
				mCallbacks.updateWidgetList();
			}

			// commit() writes synchronously, so the flag is cleared before the method returns.
			mContext.getSharedPreferences("plugin", Context.MODE_PRIVATE)
			.edit().putBoolean("NeedUpdateWhenConfigNotChanged", false)
					.commit();
			return true;
		}
		return false;
	}



	public void onResume() {
		if(isInited){
			AdConfig newConfig = AdConfigFactory.createAdConfig(mContext);
			// A handled one-shot refresh ends this resume; the "ConfigChanged" diff runs on a
			// later resume.
			if(updateDestopWhenConfigNotChanged(newConfig)){
				return;
			}
			Boolean bool = mContext.getSharedPreferences("plugin",
					Context.MODE_PRIVATE).getBoolean("ConfigChanged", false);
			
			
			// The diff runs when the config differs from the baseline or the "ConfigChanged" flag
			// is set; either way, each stub is acted on only if AdConfigUtils.configChanged
			// reports a change for it.
			if(oldConfig != null && (!newConfig.equals(oldConfig)||bool)){
			ArrayList<ItemInfo> sh_list = new ArrayList<ItemInfo>();
			boolean isWidgetOrShortcutChanged = false;
			// Embedded views are never added or removed here, only handed the new config.
			for(String stub : viewStubs){
				if(AdConfigUtils.configChanged(oldConfig, newConfig, stub)){
					// Pass the new config to the stub's embedded view, if one exists.
					EmdView temp = getEmdView(stub);
					if (temp != null) {
						temp.configChanged(newConfig, stub);
					}
				}
			}

			listAddNotRepeat(shortcutStubs, getShortCutList(newConfig));
			for (String stub : shortcutStubs) {
				int pluginState = 0;
				//config 变化
				if (AdConfigUtils.configChanged(oldConfig, newConfig, stub)) {
					PlugInfo mPlugInfo = getPluginInfo(stub);
					if (mPlugInfo == null) {
						continue;
					}
					pluginState = AdConfigUtils.getPluginState(newConfig, stub);
					// State 2 adds to the desktop, state 1 only registers or refreshes the
					// shortcut in the widget model, state 0 removes it; any other value does
					// nothing.
					if (pluginState == 2) {

						CustomShortcut adShortcut = mShortcutMap.get(mPlugInfo
								.getPlugName());
						if (adShortcut == null) {
							adShortcut = new CustomShortcut(mPlugInfo);
							mShortcutMap.put(mPlugInfo.getPlugName(), adShortcut);
						}

						//ADD 或 UPDate.
						WidgetModelHelper.addShortcut(adShortcut);
						ShortcutInfo sh_info = adShortcut
								.createItemInfo(mContext);

						if(!mCallbacks.isShortcutExists(sh_info)){
							sh_list.add(sh_info);
						}

						isWidgetOrShortcutChanged = true;

					} else if (pluginState == 1) {

						//update
						  CustomShortcut adShortcut = mShortcutMap.get(mPlugInfo
								.getPlugName());
						  // An update for a shortcut not yet known creates it first, so state 1
						  // can introduce a shortcut to the widget list without placing it.
						  if (adShortcut == null) {
							adShortcut = new CustomShortcut(mPlugInfo);
								mShortcutMap.put(mPlugInfo.getPlugName(), adShortcut);
						  }
						WidgetModelHelper.addShortcut(adShortcut);
						isWidgetOrShortcutChanged = true;

					} else if (pluginState == 0) {
						//remove
						  CustomShortcut adShortcut = mShortcutMap.get(mPlugInfo
								.getPlugName());
						// Removal needs an existing instance, so a second removal of the same stub
						// is a no-op and does not mark a change.
						if (adShortcut != null) {
							adShortcut.removeViewsOnDestop(mContext, mCallbacks);
							WidgetModelHelper.removeShortcut(adShortcut);
							mShortcutMap.remove(mPlugInfo.getPlugName());
							isWidgetOrShortcutChanged = true;
						}

					}

				}

			}

			// Widgets follow the same state rules as shortcuts, except that widgets are queued
			// whenever created in state 2 rather than checked with isShortcutExists.
			listAddNotRepeat(widgetStubs, getWidgetList(newConfig));
			for (String stub : widgetStubs) {
				int pluginState = 0;
				//config 变化
				if (AdConfigUtils.configChanged(oldConfig, newConfig, stub)) {
					PlugInfo mPlugInfo = getPluginInfo(stub);
					if (mPlugInfo == null) {
						continue;
					}
					pluginState = AdConfigUtils.getPluginState(newConfig, stub);
					if (pluginState == 2) {

						AdWidget adWidget = mWidgetMap.get(mPlugInfo
								.getPlugName());


						if (adWidget == null) {
							ViewAndWidgetPlugIn mViewAndWidgetPlugIn = new ViewAndWidgetPlugIn(
									mContext, mLauncherManager, mPlugInfo);
							adWidget = new AdWidget(mContext,
									mViewAndWidgetPlugIn);
							mWidgetMap.put(mPlugInfo.getPlugName(), adWidget);
							WidgetModelHelper.addWidget(adWidget, mPlugInfo.getPlugName());
							sh_list.add(adWidget.createItemInfo(mContext));
						} else {
							int views = adWidget.getViews().size();
							if (views <= 0) {
								sh_list.add(adWidget.createItemInfo(mContext));
							}
						}

						isWidgetOrShortcutChanged = true;

					} else if (pluginState == 1) {

						//update
						AdWidget adWidget = mWidgetMap.get(mPlugInfo
								.getPlugName());
						// Unlike shortcuts, an existing widget in state 1 is not re-registered;
						// only a missing one is created and registered.
						if (adWidget == null) {
							ViewAndWidgetPlugIn mViewAndWidgetPlugIn = new ViewAndWidgetPlugIn(
									mContext, mLauncherManager, mPlugInfo);
							adWidget = new AdWidget(mContext,
									mViewAndWidgetPlugIn);
							mWidgetMap.put(mPlugInfo.getPlugName(), adWidget);
							WidgetModelHelper.addWidget(adWidget, mPlugInfo.getPlugName());
							isWidgetOrShortcutChanged = true;
						}


					} else if (pluginState == 0) {
						//remove
						AdWidget adWidget = mWidgetMap.get(mPlugInfo
								.getPlugName());
						if (adWidget != null) {
							adWidget.removeViewsOnDestop(mContext, mCallbacks);
							WidgetModelHelper.removeWidget(adWidget);
							mWidgetMap.remove(mPlugInfo.getPlugName());
							isWidgetOrShortcutChanged = true;
						}
					}

				}

			}

			// Additions are sent before the refresh so the widget list reflects them.
			if(sh_list.size()>0){
				mCallbacks.addAdWidgetOrShortcutToDestop(sh_list);
			}
			if(isWidgetOrShortcutChanged){
				mCallbacks.updateWidgetList();

			}
			//save
			oldConfig = newConfig;
			// The flag is cleared only after a diff pass; if oldConfig were still null the pass is
			// skipped and the flag stays set.
			mContext.getSharedPreferences("plugin", Context.MODE_PRIVATE)
			.edit().putBoolean("ConfigChanged", false).commit();
			}
		}

	}

	public void configChanged(AdConfig oldConfig, AdConfig newConfig) {
	}

	/**
	 * A null list is ignored, leaving isInited false and onResume inactive.
	 */
	@Override
	public void loadSuccess(ArrayList<PlugInfo> mPlugInfoList) {
		Logger.log(TAG, "loadSuccess " + mPlugInfoList);
		if (mPlugInfoList != null) {
			this.mPlugInfoList = mPlugInfoList;

			AdConfig adConfig = AdConfigFactory.createAdConfig(mContext);
			// The config read here becomes the baseline for the first onResume diff.
			oldConfig = adConfig;
			Logger.log(TAG, "adConfig " + adConfig);
			listAddNotRepeat(shortcutStubs, getShortCutList(adConfig));
			for (String shortcutStub : shortcutStubs) {
				// Items are created for states 1 and 2 but not placed on the desktop here; they
				// are only registered through addToWidgetListData.
				if (AdConfigUtils.getPluginState(adConfig, shortcutStub) >= 1) {
					PlugInfo mPlugInfo = getPluginInfo(shortcutStub);
					if (mPlugInfo == null) {
						continue;
					}
					// A shortcut is built only for container type 1, a widget below only for
					// container type 0; a plugin whose type does not match its stub prefix gets no
					// item.
					if (mPlugInfo.getContainerType() == 1) {
						CustomShortcut adShortcut = new CustomShortcut(mPlugInfo);
						mShortcutMap.put(mPlugInfo.getPlugName(), adShortcut);
					}
				}
			}
			listAddNotRepeat(widgetStubs, getWidgetList(adConfig));
			for (String widgetStub : widgetStubs) {
				if (AdConfigUtils.getPluginState(adConfig, widgetStub) >= 1) {
					PlugInfo mPlugInfo = getPluginInfo(widgetStub);
					if (mPlugInfo == null) {
						continue;
					}
					if (mPlugInfo.getContainerType() == 0) {
						ViewAndWidgetPlugIn mViewAndWidgetPlugIn = new ViewAndWidgetPlugIn(
								mContext, mLauncherManager, mPlugInfo);
						mWidgetMap.put(mPlugInfo.getPlugName(), new AdWidget(
								mContext, mViewAndWidgetPlugIn));
					}
				}
			}

			// Embedded views are created for every matching plugin regardless of config state, and
			// an existing entry is kept.
			for(String mInfo : viewStubs){
				PlugInfo adupPlugInfo = getPluginInfo(mInfo);
				if (adupPlugInfo != null) {
					EmdView mEmdView = mEmdViewMap.get(adupPlugInfo.getPlugName());
					if (mEmdView == null) {
						ViewAndWidgetPlugIn mViewAndWidgetPlugIn = new ViewAndWidgetPlugIn(
								mContext, mLauncherManager, adupPlugInfo);
						mEmdViewMap.put(adupPlugInfo.getPlugName(),new EmdView(
								mViewAndWidgetPlugIn));
					}
				}
			}

			// isInited is set last, so onResume never sees half-built maps.
			addToWidgetListData();
			isInited = true;
		}

	}

	/**
	 * Widgets are registered here under their component's class name, whereas onResume registers
	 * them under the plug name. CustomShortcut values are iterated as ResolveInfo, which the
	 * declared map type allows.
	 */
	private void addToWidgetListData() {
		for(AdWidget aw : mWidgetMap.values()){
			WidgetModelHelper.addWidget(aw, aw.getComponentName().getClassName());
		}
		for(ResolveInfo cs : mShortcutMap.values()){
			WidgetModelHelper.addShortcut(cs);
		}
	}

	@Override
	public void loadFail() {
	}

	public void downloadPlugin(AdConfig newConfig) {
	}

	/**
	 * The context must be non-null; its class loader is stored only if none is held for that
	 * package.
	 */
	public void setCurrentPluginContext(Context context) {
		this.mCurrentPluginContext = context;
		addClassLoader(mCurrentPluginContext.getPackageName(),
				context.getClassLoader());
	}

	public Context getCurrentPluginContext() {
		return this.mCurrentPluginContext;
	}

	/**
	 * Clears only the current context; the class loader stays in the static map.
	 */
	public void destoryContext() {
		this.mCurrentPluginContext = null;
	}

	/**
	 * First non-null loader wins: a later loader for the same package is ignored, while a null
	 * entry can be replaced.
	 */
	public synchronized void addClassLoader(String key, ClassLoader classLoader) {
		if (!mClassLoaders.containsKey(key) || mClassLoaders.get(key) == null) {
			mClassLoaders.put(key, classLoader);
		}
	}

	public ClassLoader getClassLoader(String key) {
		return mClassLoaders.get(key);
	}
	
	/**
	 * Builds a loader for the apk at path pkg, with optimized dex written to the private "dex"
	 * directory (same per-user path rewrite as init), no native library path, and the launcher's
	 * loader as parent.
	 */
	public static ClassLoader makeClassLoader(Context context,String pkg) {
        File dir = context.getDir("dex", Context.MODE_PRIVATE);
        String dir_path = dir.getAbsolutePath();
        if (dir_path.contains("user/0")) {
            dir_path = dir_path.replace("user/0", "data");
        }
        return new DexClassLoader(pkg, dir_path, null, context.getClassLoader());
    }

	/**
	 * Returns the live maps, so changes made by a caller affect this manager.
	 */
	public Map<String, AdWidget> getWidgetMap() {
		return mWidgetMap;
	}
	
	public Map<String, CustomShortcut> getShortcutMap() {
		return mShortcutMap;
	}

	/**
	 * A null or empty stub, or one no plugin matches, yields null.
	 */
	public EmdView getEmdView(String stub){
		PlugInfo mAdupPluginInfo;
		if(!TextUtils.isEmpty(stub)){
			mAdupPluginInfo = getPluginInfo(stub);
			if(mAdupPluginInfo != null){
				return mEmdViewMap.get(mAdupPluginInfo.getPlugName());
			}
		}
		return null;
	}

	/**
	 * Linear scan in loader order; the first plugin whose isStubMatch accepts the stub wins.
	 */
	public PlugInfo getPluginInfo(String stub) {
		if(!TextUtils.isEmpty(stub)){
			for (PlugInfo plugin : mPlugInfoList) {
				if (plugin.isStubMatch(stub)) {
					return plugin;
				}
			}
		}
		return null;
	}


	/**
	 * Skips elements already present, including duplicates inside toAdd itself, since target grows
	 * while looping; each check is a linear contains.
	 */
	public static <T> void listAddNotRepeat(List<T> target, List<T> toAdd) {
		for (T e : toAdd) {
			if (!target.contains(e))
				target.add(e);
		}
	}

	/**
	 * Picks the config's getPt() keys starting with "widget_"; e.g. "widget_x" is kept and
	 * "shortcut_x" is left to getShortCutList. A null config yields an empty list.
	 */
	public List<String> getWidgetList(AdConfig conf) {
		List<String> wList = new ArrayList<String>();
		if(conf != null){
			Collection<String> pt = conf.getPt().keySet();
			for (String stub : pt) {
				if (stub.startsWith("widget_")) {
					wList.add(stub);
				}
			}

		}
		return wList;
	}

	/**
	 * Same filter with the "shortcut_" prefix; a null config yields an empty list.
	 */
	public List<String> getShortCutList(AdConfig conf) {
		List<String> wList = new ArrayList<String>();
		if(conf != null){
			Collection<String> pt = conf.getPt().keySet();
			for (String stub : pt) {
				if (stub.startsWith("shortcut_")) {
					wList.add(stub);
				}
			}

		}

		return wList;
	}

	/**
	 * Returns the single LauncherManager instance that plugins built by this manager share.
	 */
	public LauncherManager getLauncherManager() {
		return mLauncherManager;
	}
}
