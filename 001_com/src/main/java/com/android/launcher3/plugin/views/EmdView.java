/*
 * Embeds views supplied by one PlugIn into host layouts, keyed by ids of the form
 * moduleName+timestamp. getView returns the plugin's existing view for an id, or creates, starts
 * and resumes an instance first, optionally storing extra info for it. Hosts register a
 * ViewCallback per id. configChanged reads the module's plugin state from an AdConfig: when the
 * state is 2 it re-adds unattached registered views, otherwise it removes them through their
 * callbacks and destroys their instances. onDestroy clears the extra info and the instance, while
 * callbacks are dropped only through removeViewHandler.
 */
package com.android.launcher3.plugin.views;

import android.content.Context;
import android.view.View;

import com.android.launcher3.plugin.config.AdConfig;
import com.android.launcher3.plugin.config.AdConfigFactory;
import com.android.launcher3.plugin.config.AdConfigUtils;
import com.android.launcher3.plugin.policy.PlugIn;
import com.android.launcher3.plugin.policy.ViewPlugInfo;
import com.android.launcher3.plugin.supportlib.ViewExtraInfo;
import com.valvavio.launcher.model.external.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EmdView {
    public static final Logger.LogTag TAG = new Logger.LogTag("EmdView");
    private PlugIn mPlugin;
    /**
     * Maps view ids to host callbacks, and configChanged scans these keys by their module prefix.
     */
    Map<String, ViewCallback> viewHandleMap = new HashMap<>();

    public EmdView(PlugIn plugIn) {
        mPlugin = plugIn;
    }

    public PlugIn getPlugin() {
        return mPlugin;
    }

    public String generateId(String moduleName) {

        // For module "clock" at time 1234 this gives "clock+1234"; the prefix before the first "+"
        // is what configChanged matches against.
        return moduleName + "+" + System.currentTimeMillis();
    }

    public void addViewHandle(String viewId, ViewCallback viewHandler) {
        // Null handlers are ignored, and for an id that is already registered the first handler is
        // kept.
        if (viewHandler != null && !viewHandleMap.keySet().contains(viewId)) {
            viewHandleMap.put(viewId, viewHandler);
        }
    }

    public void removeViewHandler(String viewId) {
        viewHandleMap.remove(viewId);
    }

    public boolean needAddView(Context context, String moduleName) {
        // Returns true only when the module's state in a freshly created AdConfig equals 2, the
        // same test configChanged uses to add views.
        return 2 == AdConfigUtils.getPluginState(AdConfigFactory.createAdConfig(context), moduleName);
    }

    public View getView(String id) {
        return getView(id, null);
    }

    public View getView(String id, ViewExtraInfo info) {
        // An existing view is returned as is, without restarting the instance.
        View viewById = mPlugin.getView(id);
        if (viewById == null) {
            Logger.Log(TAG, "getView");
            // Extra info is stored under the id before the instance is created, and only for a
            // ViewPlugInfo plugin.
            if (mPlugin.getPlugInfo() instanceof ViewPlugInfo && info != null) {
                ((ViewPlugInfo) mPlugin.getPlugInfo()).addExtraInfo(id, info);
            }
            // The instance is created, started and resumed before its view is fetched; the result
            // can still be null.
            mPlugin.createWidgetProvider(id);
            mPlugin.onCreate(id);
            mPlugin.onResume(id);
            viewById = mPlugin.getView(id);
            Logger.Log(TAG, "getView success view ==" + viewById);
        }
        return viewById;
    }

    public void updateView(String viewId) {
        mPlugin.update(viewId);
    }

    public void onDestroy(String viewId) {
        // The extra info is removed before the instance is destroyed; any registered handler stays
        // in the map.
        if (mPlugin.getPlugInfo() instanceof ViewPlugInfo) {
            ((ViewPlugInfo) mPlugin.getPlugInfo()).removeExtraInfo(viewId);
        }
        mPlugin.onDestory(viewId);
    }


    public void configChanged(AdConfig adConfig, String moduleName) {
        // view ids have the form "<moduleName>+<timestamp>", see generateId
        if (2 == AdConfigUtils.getPluginState(adConfig, moduleName)) {
            Set<String> strings = viewHandleMap.keySet();
            for (String viewHandle : strings) {
                int index = viewHandle.indexOf("+");
                // Ids with no "+" or with "+" at index 0 are skipped, so "clock+1234" is matched
                // only against module "clock".
                if (index > 0) {
                    String packageName = viewHandle.substring(0, index);
                    if (moduleName.equals(packageName)) {
                        ViewCallback viewCallback = viewHandleMap.get(viewHandle);
                        // May create and start an instance for an id that has none yet.
                        View view = getView(viewHandle);
                        if (view != null) {
                            // Only views not yet attached to a parent are passed to onAdd, so
                            // views already shown are not added twice.
                            if (view.getParent() == null) {
                                viewCallback.onAdd(getView(viewHandle));
                            }
                        }
                    }
                }
            }

        } else {
            Set<String> strings = viewHandleMap.keySet();
            for (String viewHandle : strings) {
                int index = viewHandle.indexOf("+");
                if (index > 0) {
                    String packageName = viewHandle.substring(0, index);
                    if (moduleName.equals(packageName)) {
                        ViewCallback viewCallback = viewHandleMap.get(viewHandle);
                        // The view for onRemove comes from getView, then the instance is
                        // destroyed; the handler stays registered, so a later state of 2 can add
                        // the view again.
                        viewCallback.onRemove(getView(viewHandle));
                        mPlugin.onDestory(viewHandle);
                    }
                }
            }
        }
    }

    /**
     * Implemented by hosts so configChanged can attach or detach a module's view without knowing
     * the host layout.
     */
    public interface ViewCallback {
        void onAdd(View view);

        void onRemove(View view);
    }

}
