/*
 * Lets one Activity class run either as a normal Activity or, once a host calls attach, as a
 * plug-in shown inside a host Activity (the container). In plug-in mode the lifecycle callbacks
 * only log. Window, content view, theme, action bar, finish and activity starts go to the
 * container, and views are looked up under the root view stored by setContentView. The host calls
 * attach first, then the perform...Internal methods to drive onCreate through onDestroy. Outside
 * plug-in mode most overrides fall through to the Activity superclass, and getLauncherManager
 * returns a do-nothing manager.
 */
package com.android.launcher3.plugin.supportlib;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.Map;

public class DefaultActivity extends Activity {

    private static final String TAG = "DefaultActivity";

    /**
     * False until attach runs and never reset; every mode-dependent override branches on it.
     */
    private boolean isPlug = false;
    /**
     * No-op LauncherManager returned when not running as a plug-in
     */
    LauncherManager launcherManagerProxy = new LauncherManager() {
        @Override
        public void startActivityAndProviderContext(Intent intent, Context context) {
        }

        @Override
        public void providerContext(Context context) {
        }

        @Override
        public void postEvent(String eventTag, Map<String, String> data) {
        }

        @Override
        public String getChannelVendor() {
            // The do-nothing manager returns null here and from getCategory and
            // getBundleFromLauncher, so callers running outside plug-in mode must handle null.
            return null;
        }

        @Override
        public String getCategory(String categoryKey) {
            return null;
        }

        @Override
        public Bundle getBundleFromLauncher(Bundle bundle) {
            return null;
        }
    };

    /**
     * Binds this activity to the host container and switches it into plug-in mode
     */
    void attach(Context context, Activity sActivity, Object object) {
        // ContextWrapper.attachBaseContext throws if a base context is already set, so attach
        // works only on an instance that has no base context yet.
        isPlug = true;
        this.mContext = context;
        this.container = sActivity;
        // The host object is wrapped in a dynamic proxy, and each call is routed by name and
        // parameter types to a method declared on that object's own class.
        this.launcherManager = (LauncherManager) InterfaceCast.cast(LauncherManager.class, object);
        attachBaseContext(mContext);
    }

    /**
     * Package-private entry points the host uses to drive the lifecycle. Each calls the matching
     * callback, so a subclass override runs and its super call only logs.
     */
    void performCreateInternal(Bundle savedInstanceState) {
        onCreate(savedInstanceState);
    }

    void performStartInternal() {
        onStart();
    }

    void performResumeInternal() {
        onResume();
    }

    void performPauseInternal() {
        onPause();
    }

    void performStopInternal() {
        onStop();
    }

    void performDestroyInternal() {
        onDestroy();
    }

    @Override
    public void finish() {
        // As a plug-in, finishing closes the host container, because this instance is not the
        // Activity on screen.
        if (isPlug) {
            container.finish();
        } else {
            super.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // In plug-in mode the Activity superclass callback is skipped and only a log line is
        // written. onStart through onDestroy follow the same rule.
        if (isPlug) {
            Log.d(TAG, "[" + this + "]onCreate");
        } else {
            super.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        if (isPlug) {
            Log.d(TAG, "[" + this + "]onStart");
        } else {
            super.onStart();
        }
    }

    @Override
    protected void onResume() {
        if (isPlug) {
            Log.d(TAG, "[" + this + "]onResume");
        } else {
            super.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (isPlug) {
            Log.d(TAG, "[" + this + "]onPause");
        } else {
            super.onPause();
        }
    }

    @Override
    protected void onStop() {
        if (isPlug) {
            Log.d(TAG, "[" + this + "]onStop");
        } else {
            super.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        if (isPlug) {
            Log.d(TAG, "[" + this + "]onDestory");
        } else {
            super.onDestroy();
        }
    }

    /**
     * Left empty, so no instance state is saved in either mode.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public final View findViewById(int id) {
        // In plug-in mode, a lookup before any setContentView call throws NullPointerException
        // because mRootView is still null.
        return isPlug ? mRootView.findViewById(id) : super.findViewById(id);
    }

    @Override
    public final void setContentView(View view) {
        if (isPlug) {
            // The view must be a ViewGroup, or the cast throws ClassCastException.
            mRootView = (ViewGroup) view;
            container.setContentView(mRootView);
        } else {
            super.setContentView(view);
        }
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        if (isPlug) {
            mRootView = (ViewGroup) view;
            container.setContentView(mRootView, layoutParams);
        } else {
            super.setContentView(view, layoutParams);
        }
    }

    @Override
    public final void setContentView(int id) {
        if (isPlug) {
            // Inflating with the base context resolves the layout from the attached context.
            // Because there is no parent, the root element's layout_ attributes are not applied.
            LayoutInflater inflater = LayoutInflater.from(getBaseContext());
            mRootView = (ViewGroup) inflater.inflate(id, null, false);
            container.setContentView(mRootView);
        } else {
            super.setContentView(id);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (isPlug) {
            // Extras are added only for an explicit intent whose component package equals the base
            // context's package. For example, a base package of "p" and a component package of "p"
            // set both flags on the caller's own Intent, while any other package, or no component,
            // leaves it unchanged.
            if (intent.getComponent() != null && getBaseContext().getPackageName().equals(intent
                    .getComponent().getPackageName())) { //设置跳转动作是否来至于插件
                intent.putExtra(Constants.IS_TO_PLUGIN, true);
                intent.putExtra(Constants.OPEN_FROM_PLUGIN, true); //承认插件的跳转
                // This runs before the container launches the intent, so the launcher can prepare
                // the provider context first.
                launcherManager.providerContext(getBaseContext());
            }
            container.startActivityForResult(intent, requestCode, options);
        } else {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    public final LauncherManager getLauncherManager() {
        // Never returns null, whichever mode is active.
        return isPlug ? launcherManager : launcherManagerProxy;
    }

    @Override
    public final Window getWindow() {
        return isPlug ? container.getWindow() : super.getWindow();
    }


    @Override
    public final LayoutInflater getLayoutInflater() {
        // In both modes the inflater comes from the base context, which in plug-in mode is the
        // context passed to attach.
        LayoutInflater inflater = LayoutInflater.from(getBaseContext());
        return inflater;
    }

    @Override
    public void setTheme(int resid) {
        if (isPlug) {
            container.setTheme(resid);
        } else {
            super.setTheme(resid);
        }
    }

    @Override
    public ActionBar getActionBar() {
        return isPlug ? container.getActionBar() : super.getActionBar();
    }

    Context mContext;

    /**
     * Null until attach runs; getActivity falls back to this instance while it is null.
     */
    Activity container;

    /**
     * Set only by the plug-in branches of setContentView.
     */
    ViewGroup mRootView;

    LauncherManager launcherManager;

    /**
     * Returns the host container when running as a plug-in, otherwise this Activity
     */
    public Activity getActivity() {
        return container != null ? container : DefaultActivity.this;
    }
}
