package com.android.launcher3.plugin.supportlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A WidgetViewProvider displays a widget view loaded from a plug-in APK inside
 * the Launcher. When attached by the host, the view created by
 * {@link #onCreateView()} is placed in a FrameLayout root; otherwise it runs
 * as a normal Activity.
 */
public abstract class WidgetViewProvider extends Activity {

    private static final String TAG = "plug-in WidgetViewProvider";

    LauncherManager launcherManager;
    Context mContext;
    FrameLayout mRootView;
    ExtraInfo mInfo;
    /**
     * Set once the provider has been attached as a plug-in
     */
    boolean isPlug = false;

    /**
     * Same wiring as ViewProvider.attach; obj may be null, and then mInfo stays null.
     */
    final void attach(Context context, Object object, Object obj) {
        isPlug = true;
        this.mContext = context;
        this.launcherManager = (LauncherManager) InterfaceCast.cast(LauncherManager.class, object);
        if(obj != null)
            mInfo = (ExtraInfo) InterfaceCast.cast(ExtraInfo.class,obj);
        attachBaseContext(mContext);
    }

    /**
     * Adds the created view to the root view
     */
    final void performCreateInternal() {
        // Calling this twice adds a second child view to the same root.
        mRootView = (FrameLayout) getRootView();
        mRootView.addView(onCreateView());
    }

    /**
     * The internal version for updateView
     */
    final void updateWidget() {
        updateView();
    }

    /**
     * The internal version for onAttachedToDestopWindow
     */
    final void performResumeInternal() {
        onAttachedToDestopWindow();
    }

    /**
     * The internal version for onDetachedFromDestopWindow
     */
    final void performPauseInternal() {
        onDetachedFromDestopWindow();
    }

    /**
     * The internal version for onDestoryView
     */
    final void performDestroyInternal() {
        onDestoryView();
        // The root exists only after performCreateInternal, so it may still be null here.
        if (mRootView != null) {
            mRootView.removeAllViews();
        }
    }

    @Override
    public View findViewById(int resId) {
        if (!isPlug) {
            return super.findViewById(resId);
        }
        // As a plug-in, throws NullPointerException before the root view is created.
        return mRootView.findViewById(resId);
    }

    final ViewGroup getRootView() {
        if (mRootView == null) {
            mRootView = new FrameLayout(this);
            // Fills both dimensions, unlike ViewProvider, whose root wraps its height.
            mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return mRootView;
    }

    /**
     * Plugin Implement method
     *
     * @return the View
     */
    protected abstract View onCreateView();

    protected abstract void onAttachedToDestopWindow();

    protected abstract void onDetachedFromDestopWindow();

    protected abstract void onDestoryView();

    protected abstract void updateView();

    public ExtraInfo getExtraInfo(){
        return mInfo;
    }

    public final LauncherManager getLauncherManager() {
        return launcherManager;
    }

    @Override
    public final void startActivity(Intent intent) {
        if (isPlug) {
            // Unlike ViewProvider, no package check is done: every widget start is treated as
            // aimed at a plug-in.
            intent.putExtra(Constants.IS_TO_PLUGIN, true); //小控件的跳转始终认为是跳转给插件的
            intent.putExtra(Constants.OPEN_FROM_PLUGIN, true); //承认插件的跳转
            // Requires attach to have set launcherManager, or this throws NullPointerException.
            launcherManager.startActivityAndProviderContext(intent, getBaseContext());
        } else {
            super.startActivity(intent);
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onCreateView());
    }

    @Override
    protected final void onRestart() {
        super.onRestart();
    }

    @Override
    protected final void onStart() {
        super.onStart();
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // The show callback runs after super.onResume, and the hide callback below after
        // super.onPause.
        onAttachedToDestopWindow();
    }

    @Override
    protected final void onPause() {
        super.onPause();
        onDetachedFromDestopWindow();
    }

    @Override
    protected final void onStop() {
        super.onStop();
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        onDestoryView();
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public final LayoutInflater getLayoutInflater() {
        LayoutInflater inflater = LayoutInflater.from(getBaseContext());
        return inflater;
    }
}
