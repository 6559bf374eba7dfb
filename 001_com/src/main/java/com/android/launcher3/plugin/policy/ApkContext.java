/*
 * Builds a Context that reads resources, assets, theme and package data from a plugin APK on disk.
 * Everything else goes to the host Context it wraps. The constructor creates, in order, an
 * AssetManager pointed at the APK path, then Resources over those assets, then a Theme from those
 * Resources, and each step needs the one before it. Package info is parsed from the same archive.
 * Class loading goes to the plugin ClassLoader when one is set.
 */
package com.android.launcher3.plugin.policy;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;

import java.lang.reflect.Field;

/**
 * 加载插件apk资源的Context
 */
public class ApkContext extends ContextThemeWrapper {
	
	
	private Resources mResources;
	private Context baseContext;
	private Resources.Theme mTheme;
	private int mThemeResId;
	private PackageInfo mPackageInfo;
	private ClassLoader mClassLoader;
	private AssetManager mAsset;
	/**
	 * 
	 * @param otherContext  主程序的Context
	 * @param themeResId   主题资源
	 * @param absPath  apk文件绝对路径
	 * @param classLoader  插件的ClassLoader
	 */
	public ApkContext(Context otherContext,
			int themeResId, String absPath
			,ClassLoader classLoader) {
		super(otherContext, themeResId);
		this.baseContext = otherContext;
		mClassLoader = classLoader;
		
		// 获取资源
		mAsset = getSelfAssets(absPath);
		// Uses the host's display metrics and configuration, so plugin resources resolve for the
		// same density, locale and orientation as the host.
		mResources = getSelfRes(otherContext, mAsset);
		mTheme = getSelfTheme(mResources);
		
		// Parsed with GET_ACTIVITIES; getPackageName and getApplicationInfo read this object, so
		// they describe the plugin APK rather than the host.
		mPackageInfo = getSelfPackageInfo(otherContext, absPath);
	}
	/**
	 * 设置ContextWrapper使用的ClassLoader
	 * @param classLoader 要使用的ClassLoader
	 */
	public void setClassLoader(ClassLoader classLoader){
		this.mClassLoader = classLoader;
	}
	@Override
	public AssetManager getAssets() {
		return getResources().getAssets();
	}
	
	@Override
	public Resources getResources() {
		return mResources;
	}
	
	@Override
	public Resources.Theme getTheme() {
		return mTheme;
	}
	
	@Override
	public ClassLoader getClassLoader() {
		// Falls back to the wrapped host's loader when no plugin loader was given or
		// setClassLoader was passed null.
		return mClassLoader != null?mClassLoader:super.getClassLoader();
	}
	
	@Override
	public String getPackageName() {
		return mPackageInfo.packageName;
	}
	public PackageInfo getPackageInfo() {
		return mPackageInfo;
	}
	@Override
	public ApplicationInfo getApplicationInfo() {
		return mPackageInfo.applicationInfo;
	}
	
	
	
	
	
	
	private AssetManager getSelfAssets(String path) {
		AssetManager assetManager = null;
		try {
			// Both instance creation and addAssetPath are invoked reflectively. Any Throwable is
			// printed, and the method returns null, or an AssetManager without the path if only
			// the second call failed.
			assetManager = AssetManager.class.newInstance();
			AssetManager.class.getDeclaredMethod("addAssetPath", String.class).invoke(assetManager, path);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return assetManager;
	}
	
	private Resources getSelfRes(Context context, AssetManager asset) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		Configuration configuration = context.getResources().getConfiguration();
		Resources resources = new Resources(asset, displayMetrics, configuration);
		return resources;
	}
	
	private Resources.Theme getSelfTheme(Resources resources) {
		Resources.Theme theme = resources.newTheme();
		// getTheme returns this theme, so the themeResId passed to the constructor never reaches
		// callers of getTheme.
		mThemeResId = getInnerRIdValue("com.android.internal.R.style.Theme");
		theme.applyStyle(mThemeResId, true);
		return theme;
	}
	
	/**
	 * 获取apk文件的PackageInfo
	 */
	public PackageInfo getSelfPackageInfo(Context context, String path) {
		PackageManager packageManager = context.getPackageManager();
		return packageManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
	}

	/**
	 * 获取Apk的签名信息
	 */
	public Signature[] getPackageInfoSignatures(Context context, String path) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = packageManager.getPackageArchiveInfo(path,
				PackageManager.GET_SIGNATURES);
		if (packageInfo!=null) {
			return packageInfo.signatures;
		}
		return null;
	}
	
	/**
	 * 获取Apk的版本名
	 */
	public String getPackageInfoVersionName(Context context, String path) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = packageManager.getPackageArchiveInfo(path, 0);
		if (packageInfo != null) {
			return packageInfo.versionName;
		}
		return null;
	}
	
	/**
	 * 通过反射读取形如 "com.android.internal.R.style.Theme" 的资源Id
	 */
	private int getInnerRIdValue(String name_space) {
		// Stays -1 when the name cannot be split or the class or field is missing. Example: for
		// com.android.internal.R.style.Theme, rClassName is com.android.internal.R, fieldName is
		// Theme and classStr becomes style, so Theme is read statically from
		// com.android.internal.R$style.
		int reuslt = -1;
		try {
			String namespace = name_space;
			String rClassName = namespace.substring(0, namespace.indexOf(".R.")+2);
			int lastDot = namespace.lastIndexOf(".");
			String fieldName = namespace.substring(lastDot+1, namespace.length());
			String classStr = namespace.substring(0, lastDot);
			classStr = classStr.substring(classStr.lastIndexOf(".")+1, classStr.length());
			Class<?> clss = Class.forName(rClassName+"$"+classStr);
			Field field = clss.getDeclaredField(fieldName);
			int rid = field.getInt(null);
			reuslt = rid;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return reuslt;
	}
	
	
}
