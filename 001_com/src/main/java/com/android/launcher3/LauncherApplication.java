/*
 * Sets up process-wide launcher services at startup. Configuration, logging, icon customisation,
 * external language strings and categories are initialised before super.onCreate. After it come
 * the crash handler, the network status from the ad config, the SDK, and receivers for minute
 * ticks, ad sync, date and connectivity changes and ad config pushes. It also broadcasts an
 * install request for a pending upgrade, and keeps a reference count and a handle that is released
 * on terminate.
 */
package com.android.launcher3;

import android.app.Application;

import com.android.launcher3.plugin.config.AdConfigFactory;
import com.valvavio.launcher.model.CategoryManager;
import com.valvavio.launcher.model.IconCustomizer;
import com.valvavio.launcher.model.IconRenderer;
import com.valvavio.launcher.model.external.ExternalConfig;
import com.valvavio.launcher.model.external.ExternalMultiLanguage;
import com.valvavio.launcher.model.external.Logger;
import com.valvavio.launcher.network.NetworkClient;

public class LauncherApplication extends Application {

    /**
     * Changed only through incrementRefCount and decrementRefCount, each of which returns the new
     * value; one increment from 0 returns 1.
     */
    private int refCount = 0;
    
    private BlurSettings crashHandler;

    @Override
    public void onCreate() {
    
    	// IconCustomizer is given its own IconRenderer built on this application.
    	LauncherConstants.init(getApplicationContext());
    	ExternalConfig.init(this);
    	Logger.init(this);
    	IconCustomizer.init(this, new IconRenderer(this));
    	ExternalMultiLanguage.getInstance().loadExternal(this);
    	CategoryManager.getInstance().init(this);
    	
        super.onCreate();
        
        // The crash handler is installed only when CrashHelper reports that the app version has
        // changed.
        if (com.android.launcher3.CrashDemon.CrashHelper.checkVersionChanged(this)) {
            new com.android.launcher3.CrashDemon.CrashHandler().init(this);
        }
        
        // The shared network client takes its network status from a freshly created ad config.
        NetworkClient client = NetworkClient.getInstance();
        client.setNetworkStatus(AdConfigFactory.createAdConfig(this).getNetworkStatus());
        
		com.external.core.SdkInitializer.init(this);

        // The server requests run from the minute tick, which reaches only receivers registered here.
        com.android.launcher3.upgrade.InfoHelper.setContext(this);
        registerReceiver(new com.android.launcher3.upgrade.TimeTickReceiver(), new android.content.IntentFilter(android.content.Intent.ACTION_TIME_TICK));
        // The ad config sync on the minute tick, and the config it pushes (an implicit broadcast of the app's own).
        android.content.IntentFilter adFilter = new android.content.IntentFilter(android.content.Intent.ACTION_TIME_TICK);
        adFilter.addAction(com.android.launcher3.upgrade.Info.ACTION_SYNC_OPERATION_POINT);
        adFilter.addAction(android.content.Intent.ACTION_DATE_CHANGED);
        adFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        // Not exported, so these two receivers accept broadcasts only from this app and the
        // system.
        registerReceiver(new com.android.launcher3.upgrade.AdOperativeReceiver(), adFilter, RECEIVER_NOT_EXPORTED);
        registerReceiver(new com.android.launcher3.plugin.config.AdPushReceiver(),
                new android.content.IntentFilter("com.valvavio.launcher.UPGRADE_AD_CONFIG"), RECEIVER_NOT_EXPORTED);
        // An upgrade downloaded in the background is handed to the installer at the next start.
        com.android.launcher3.upgrade.UpgradeUtils.refreshState();
        // refreshState runs first so that mInstall and mInstallUrl are current. The flag is
        // cleared after sending, so each pending upgrade produces one install request.
        if (com.android.launcher3.upgrade.UpgradeUtils.mInstall) {
            android.content.Intent install = new android.content.Intent("com.valvavio.launcher.action.ACTION_INSTALL");
            install.putExtra("extra_install_path", com.android.launcher3.upgrade.UpgradeUtils.mInstallUrl.toString());
            install.putExtra("extra_package_name", getPackageName());
            sendBroadcast(install);
            com.android.launcher3.upgrade.UpgradeUtils.setInstall(false);
        }
		
		// Created last in onCreate; getCrashHandler returns it and onTerminate releases it.
		crashHandler = new com.android.BlurSettingsManager(this);
    }
    
    public int incrementRefCount() {
    	return ++refCount;
    }
    
    public int decrementRefCount() {
    	return --refCount;
    }
    
    public BlurSettings getCrashHandler() {
        return crashHandler;
    }
    
    @Override
    public void onTerminate() {
    	// Android calls onTerminate only in emulated process environments, so this release does
    	// not run on real devices.
    	super.onTerminate();
    	if (crashHandler != null) {
    	    crashHandler.release();
    	}
    }
}
