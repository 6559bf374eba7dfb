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
 * A ViewProvider displays a view loaded from a plug-in APK inside the
 * Launcher. When attached by the host, the view created by
 * {@link #onCreateView()} is placed in a FrameLayout root; otherwise it runs
 * as a normal Activity.
 */
public abstract class ViewProvider extends Activity {

    private static final String TAG = "plug-in ViewProvider";

    LauncherManager launcherManager;
    /**
     * The context passed in by attach.
     */
    Context mContext;
    /**
     * Root view display
     */
    FrameLayout mRootView;

    /**
     * Set once the provider has been attached as a plug-in
     */
    boolean isPlug = false;
    
    /**
     * The ExtraInfo of the view, If null then no ExtraInfo inserted.
     */
    ExtraInfo mInfo;

    /**
     * Switches this provider into plug-in mode
     *
     * @param context The context
     * @param object  The LauncherManager
     * @param obj     The ExtraInfo, may be null
     */
    final void attach(Context context, Object object, Object obj) {
        // Startup happens through performCreateInternal, not onCreate, once this is set.
        isPlug = true;
        this.mContext = context;
        this.launcherManager = (LauncherManager) InterfaceCast.cast(
                LauncherManager.class, object);
        if (obj != null) {
            // Left null when no extra info object is passed, so getExtraInfo may return null.
            mInfo = (ExtraInfo) InterfaceCast.cast(ExtraInfo.class, obj);
        }
        
        attachBaseContext(mContext);
    }

    /**
     * Adds the created view to the root view
     */
    final void performCreateInternal() {
        // Creates the root lazily; calling twice adds a second child view.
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
        if (mRootView != null) {
            // Children are removed after the plug-in's own cleanup so it can still reach its
            // views.
            mRootView.removeAllViews();
        }
    }

    @Override
    public View findViewById(int resId) {
        if (!isPlug) {
            return super.findViewById(resId);
        }
        // In plug-in mode, throws NullPointerException before the root view is created.
        return mRootView.findViewById(resId);
    }

    /**
     * Get the view's root view
     */
    final ViewGroup getRootView() {
        if (mRootView == null) {
            mRootView = new FrameLayout(this);
            // Fills the width and wraps the height, unlike WidgetViewProvider, which fills both.
            mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return mRootView;
    }

    /**
     * Plugin Implement method
     *
     * @return the View
     */
    protected abstract View onCreateView();

    /**
     * The view was show to user
     */
    protected abstract void onAttachedToDestopWindow();

    /**
     * The view was hide to user
     */
    protected abstract void onDetachedFromDestopWindow();

    /**
     * The view was release
     */
    protected abstract void onDestoryView();

    /**
     * Called to refresh the view.
     */
    protected abstract void updateView();

    /**
     * Get the ExtraInfo passed in by attach
     *
     * @return the ExtraInfo, or null if none
     */
    public ExtraInfo getExtraInfo() {
        return mInfo;
    }

    public final LauncherManager getLauncherManager() {
        return launcherManager;
    }

    /**
     * In plug-in mode, marks the intent and starts it through the LauncherManager.
     *
     * @param intent to start
     */
    @Override
    public final void startActivity(Intent intent) {
        if (isPlug) {
            if (intent.getComponent() != null && getBaseContext().getPackageName().equals(intent
                    .getComponent().getPackageName())) { //设置跳转动作是否来至于插件
                intent.putExtra(Constants.IS_TO_PLUGIN, true);
            }
            // Unlike the package check above, every start is marked as coming from a plug-in.
            intent.putExtra(Constants.OPEN_FROM_PLUGIN, true); //承认插件的跳转
            // In plug-in mode the launcher starts the activity, so launcherManager must be
            // attached.
            launcherManager.startActivityAndProviderContext(intent, getBaseContext());
        } else {
            super.startActivity(intent);
        }
    }
    
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Standalone mode shows the view directly instead of going through the FrameLayout root.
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
        // Called after super so the view is told it is shown only once resume has finished.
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
