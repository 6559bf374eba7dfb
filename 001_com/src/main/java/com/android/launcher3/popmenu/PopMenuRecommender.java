/*
 * Inserts a plugin-supplied recommendation view into a pop-up menu container, or removes the
 * container from its parent when the plugin yields no view or is in another state. The constructor
 * stores the context and container and runs the update once. The plugin view object is fetched
 * from the plugin manager under the "popmenu_recommend" key and kept in a field. destroyViews
 * should be called when the menu goes away so the plugin can release the view tied to the stored
 * id.
 */
package com.android.launcher3.popmenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.launcher3.plugin.PluginManager;
import com.android.launcher3.plugin.config.AdConfigFactory;
import com.android.launcher3.plugin.config.AdConfigUtils;
import com.android.launcher3.plugin.supportlib.ViewExtraInfo;
import com.android.launcher3.plugin.views.EmdView;
import com.valvavio.launcher.model.external.Logger;

public class PopMenuRecommender {
    private Logger.LogTag logger = new Logger.LogTag("PopMenuRecommend");
    private EmdView emdView;
    private Context context;
    private FrameLayout container;
    private View recommendView;
    private String recommendId;

    public PopMenuRecommender(Context context, FrameLayout container, String category){
        Logger.debug(logger, "add views");
        this.context = context;
        this.container = container;
        updateRecommend(category);
    }

    private void updateRecommend(String category){
        if(emdView == null){
            emdView = PluginManager.getInstance().getEmdView("popmenu_recommend");
        }
        // Without a plugin view object the container is left exactly as it was.
        if(emdView == null){
            return;
        }
        try {
            int state = AdConfigUtils.getPluginState(AdConfigFactory.createAdConfig(context), "popmenu_recommend");
            // A view is generated only in plugin state 2 and only while the container holds
            // exactly one child, so the recommendation is added at most once.
            if(state == 2 && container.getChildCount() == 1) {
                recommendId = emdView.generateId("popmenu_recommend");
                if(emdView.needAddView(context, "popmenu_recommend")){
                    ViewExtraInfo info = new ViewExtraInfo();
                    info.setCategory(category);
                    recommendView = emdView.getView(recommendId, info);
                    Logger.debug(logger, "getview " + recommendView);
                    // A null view removes the whole container from its parent, which must be a
                    // ViewGroup or the cast throws into the catch below.
                    if(recommendView == null){
                        Logger.info(logger, "!!! mRemoteView null");
                        ((ViewGroup)(container.getParent())).removeView(container);
                        return;
                    }
                    // Index 0 places the recommendation ahead of the container's existing child.
                    container.addView(recommendView, 0);
                }
            }
            else if(state != 2 && container.getChildCount() > 1){
                // In any other state, once a view has been added (more than one child), the plugin
                // view is released by id and the container is detached.
                emdView.onDestroy(recommendId);
                ((ViewGroup)(container.getParent())).removeView(container);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(logger, "" + e.getLocalizedMessage());
            return;
        } catch (Error e) {
            e.printStackTrace();
            Logger.debug(logger, "" + e.getMessage());
            return;
        }
    }

    public void destroyViews(){
        Logger.debug(logger, "destroy views");
        if(emdView != null){
            // recommendId is still null here if no view was ever generated.
            emdView.onDestroy(recommendId);
        }
    }
}
