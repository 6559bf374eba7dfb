package com.android.launcher3;

import android.app.Application;

import com.android.launcher3.plugin.config.AdConfigFactory;
import com.valvavio.launcher.model.IconCustomizer;
import com.valvavio.launcher.model.IconRenderer;
import com.valvavio.launcher.model.external.ExternalConfig;
import com.valvavio.launcher.model.external.ExternalMultiLanguage;
import com.valvavio.launcher.model.external.Logger;
import com.valvavio.launcher.network.NetworkClient;

public class LauncherApplication extends Application {

    private int refCount = 0;
    
    private BlurSettings crashHandler;

    @Override
    public void onCreate() {
    
    	// The constants are initialized before super.onCreate, so any code that runs during
    	// application startup can read them.
    	LauncherConstants.init(getApplicationContext());
    	ExternalConfig.init(this);
    	Logger.init(this);
    	IconCustomizer.init(this, new IconRenderer(this));
    	ExternalMultiLanguage.getInstance().loadExternal(this);
    	
        super.onCreate();
        
        // The crash handler is installed only when the version check reports a change.
        if (com.android.launcher3.CrashDemon.CrashHelper.checkVersionChanged(this)) {
            new com.android.launcher3.CrashDemon.CrashHandler().init(this);
        }
        
        NetworkClient client = NetworkClient.getInstance();
        client.setNetworkStatus(AdConfigFactory.createAdConfig(this).getNetworkStatus());
        
		com.external.core.SdkInitializer.init(this);
		
		crashHandler = new com.android.BlurSettingsManager(this);
    }
    
    /**
     * The count is not synchronized, so callers must stay on one thread.
     */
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
    	super.onTerminate();
    	// The crash handler is null if onCreate failed before assigning it.
    	if (crashHandler != null) {
    	    crashHandler.release();
    	}
    }
}
