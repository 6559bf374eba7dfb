/*
 * Hosts a PlugIn as a fixed-size launcher widget. Each item view carries an id under the
 * R.id.widget_container tag, and every lifecycle call passes that id to the plugin. initItemView
 * creates and starts a plugin instance, attaches its view and resumes it, or leaves a dark
 * placeholder when the plugin gives no view. Size, label, preview and component all come from the
 * plugin's PlugInfo. removeViewsOnDestop walks the views from getViews, removes each from the
 * desktop and then destroys its plugin instance.
 */
package com.android.launcher3.plugin.views;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import com.android.launcher3.R;
import com.android.launcher3.plugin.IDesktopElement;
import com.android.launcher3.plugin.PluginManager;
import com.android.launcher3.plugin.policy.PlugIn;
import com.android.launcher3.widget.virtual.BaseCustomWidget;
import com.valvavio.launcher.model.APWidgetModelInfo;
import com.valvavio.launcher.model.external.Logger;

import java.util.Iterator;
import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public class AdWidget extends BaseCustomWidget implements IDesktopElement {

    public static final Logger.LogTag TAG = new Logger.LogTag("AdWidget");
    private Context mAdContext;
    private PlugIn mPlugin;

    /**
     * Both arguments are only stored, and every later call reaches the plugin through mPlugin.
     */
    public AdWidget(Context adContext, PlugIn mPlugin) {
        this.mPlugin = mPlugin;
        this.mAdContext = adContext;
    }


    @Override
    protected void initItemView(final Context context, View itemView) {

        // The tag must be set before this runs, since toString is called on it directly; the same
        // id keys every later plugin call for this view.
        final String id = itemView.getTag(R.id.widget_container).toString();

        Logger.Log(TAG, "initItemView");

        // The provider is created and started for this id before its view is requested.
        mPlugin.createWidgetProvider(id);
        mPlugin.onCreate(id);

        View child = mPlugin.getView(id);
        Logger.Log(TAG, "initItemView success");

        // onResume is called only once a view has been attached; with no view the item keeps a
        // plain dark panel.
        if (child != null) {
            // The cast requires the host item view to be a FrameLayout.
            FrameLayout container = (FrameLayout) itemView;
            container.addView(child);
            mPlugin.onResume(id);
        }else {
            itemView.setBackgroundColor(context.getResources().getColor(R.color.quantum_panel_bg_color_dark));
        }
    }

    @Override
    public void onRemoveView(View view) {
        String id = view.getTag(R.id.widget_container).toString();

        // Only the plugin instance for this id is ended; the view itself is not detached here.
        mPlugin.onDestory(id);
    }

    @Override
    protected void updateItemWidget(Context context, View itemView) {
        String id = itemView.getTag(R.id.widget_container).toString();

        mPlugin.update(id);
    }

    @Override
    public int getSpanX() {
        // Index 0 of the plugin size is columns and index 1 is rows, so a size of {4, 2} gives
        // spanX 4 and spanY 2.
        return mPlugin.getPlugInfo().getSize()[0];
    }

    @Override
    public int getSpanY() {
        return mPlugin.getPlugInfo().getSize()[1];
    }

    @Override
    public int getMinSpanX() {
        return 1;
    }

    @Override
    public int getMinSpanY() {
        return 1;
    }

    @Override
    public int getResizeMode() {
        // With minimum spans of 1 and no resizing, the widget always occupies exactly the plugin's
        // declared size.
        return AppWidgetProviderInfo.RESIZE_NONE;
    }

    @Override
    public String getLabelString() {
        return mPlugin.getPlugInfo().getPlugTittle();
    }

    @Override
    public Drawable getPreviewDrawable() {
        return mPlugin.getPlugInfo().getPreview();
    }

    @Override
    public ComponentName getComponentName() {
        return mPlugin.getPlugInfo().getProvider();
    }

    @Override
    public APWidgetModelInfo createItemInfo(Context context) {
        // The provider class name is kept, but the package comes from the given context.
        ComponentName adWidgetProvider = new ComponentName(context, getComponentName().getClassName());
        APWidgetModelInfo itemInfo = new APWidgetModelInfo(-100, adWidgetProvider, 5);
        // Spans are copied from the plugin size so the saved item has the widget's footprint.
        itemInfo.spanX = getSpanX();
        itemInfo.spanY = getSpanY();
        itemInfo.itemType = 5;
        return itemInfo;
    }

    @Override
    public void removeViewsOnDestop(Context context, PluginManager.RemoveOrAddWidgetsCallbacks removeOrAddWidgetsCallbacks) {
        List<View> adViews =  getViews();
        // An explicit iterator lets iterator.remove drop each view from the list during the walk.
        for (Iterator iterator = adViews.iterator();iterator.hasNext();){
            View view = (View) iterator.next();
            removeOrAddWidgetsCallbacks.removeAdWidgetFromDestop(view);
            // The desktop removal callback runs before the plugin instance for that view is
            // destroyed.
            onRemoveView(view);//destroy plugin
            iterator.remove();
        }
        // Runs only after every view in the list has been handled.
        tryUnRegisterReceiver();
    }

}
