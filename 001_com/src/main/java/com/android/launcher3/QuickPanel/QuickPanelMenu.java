/*
 * Overlay panel with three sections held in FrameLayouts: settings shortcuts, a plugin
 * recommendation view and the common apps strip. show sets isPanelVisible, starts the launcher's
 * RenderManager with PanelAnimationListener, and fills any section that is still empty. The
 * sections become visible, and common apps are rebound, only when onRendered arrives while the
 * panel is still visible. hide sets the sections GONE and stops rendering, and keeps their content
 * for the next show. The isPanelVisible flag is shared by refresh, the render callback and touch
 * handling, and the inflating context must be a Launcher.
 */
package com.android.launcher3.QuickPanel;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.Utils;
import com.android.launcher3.animation.AnimationContainerView;
import com.android.launcher3.plugin.PluginManager;
import com.android.launcher3.plugin.config.AdConfigFactory;
import com.android.launcher3.plugin.config.AdConfigUtils;
import com.android.launcher3.plugin.views.EmdView;
import com.android.launcher3.popmenu.PopMenuRecommender2;
import com.android.launcher3.popmenu.PopMenuItem;
import com.android.launcher3.render.RenderManager;
import com.valvavio.launcher.model.external.ExternalResources;
import com.valvavio.launcher.network.EventReporter;

import java.util.ArrayList;
import java.util.HashMap;

public class QuickPanelMenu extends RelativeLayout {

    public static final String className = QuickPanelMenu.class.getName();

    private Launcher launcher;

    private FrameLayout recommendContainer;

    private FrameLayout commonContainer;

    private FrameLayout settingsContainer;

    private CommonAppsView commonAppsView = null;

    private PanelAnimationListener animationListener;

    private RenderManager panelController;

    private ArrayList<PopMenuItem> settingsItems;

    private EmdView recommendView;

    private String recommendId;

    /**
     * True from show until hide.
     */
    boolean isPanelVisible = false;

    public QuickPanelMenu(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public QuickPanelMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating with any other kind of context fails here with ClassCastException.
        launcher = (Launcher) context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        settingsContainer = (FrameLayout) findViewById(R.id.quick_panel_settings_container);
        commonContainer = (FrameLayout) findViewById(R.id.quick_panel_common_container);
        recommendContainer = (FrameLayout) findViewById(R.id.quick_panel_recommend_container);
        // Tall screens get the larger bottom margin from quick_panel_settings_bottom_max.
        if (Utils.isTallScreen()) {
            LayoutParams lp = (LayoutParams) settingsContainer.getLayoutParams();
            lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.quick_panel_settings_bottom_max);
            settingsContainer.setLayoutParams(lp);
        }

        // One shared listener consumes every touch that reaches a container, so taps on empty
        // space inside a section do not fall through to onTouchEvent and close the panel.
        ConsumeTouchListener listener = new ConsumeTouchListener();
        settingsContainer.setOnTouchListener(listener);
        commonContainer.setOnTouchListener(listener);
        recommendContainer.setOnTouchListener(listener);

    }

    /**
     * Does nothing while hidden, or before show has inflated the common apps view.
     */
    public void refreshCommonApps() {
        if (!isPanelVisible) {
            return;
        }
        if (commonContainer.getChildCount() > 0 && commonAppsView != null) {
            commonAppsView.bindLauncher(launcher);
        }
    }

    public boolean show() {
        isPanelVisible = true;
        // Fetched lazily; if it is null no onRendered callback arrives, so sections hidden by an
        // earlier hide stay GONE.
        if (panelController == null) {
            panelController = launcher.getRenderManager();
        }

        if (animationListener == null) {
            animationListener = new PanelAnimationListener();
        }
        if (panelController != null) {
            panelController.setRenderListener(animationListener);
            panelController.startRender();
        }

        // Settings are built and inflated only on the first show, and later shows reuse the same
        // views.
        if (settingsContainer.getChildCount() == 0) {
            settingsItems = getSettingsItems();
            RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.quick_panel_settings,
                    this, false);
            SettingsPanel panel = (SettingsPanel) relativeLayout.findViewById(R.id.quick_panel_settings);
            panel.setItems(settingsItems);
            settingsContainer.addView(relativeLayout);
        }
        if(recommendView == null) {
            // Looked up by key until found; while it is null the recommendation section is skipped
            // entirely.
            recommendView = PluginManager.getInstance().getEmdView("menu_recommend");
        }
        if (recommendView != null) {
            try {
                int state = AdConfigUtils.getPluginState(AdConfigFactory.createAdConfig(getContext()),
                        "menu_recommend");
                // The view is added only once, on plugin state 2 with an empty container, and
                // needAddView can still decline it.
                if (state == 2
                        && recommendContainer.getChildCount() == 0) {
                    recommendId = recommendView.generateId("menu_recommend");
                    if (recommendView.needAddView(getContext(), "menu_recommend")) {
                        recommendContainer.addView(recommendView.getView(recommendId));
                    }
                } else if (state != 2
                        && recommendContainer.getChildCount() >= 0) {
                    // Any other state destroys the view for the current recommendId and empties
                    // the container.
                    recommendView.onDestroy(recommendId);
                    recommendContainer.removeAllViews();
                }
                // Each show that has a recommendation present refreshes it and reports an
                // impression event with empty data.
                if (recommendContainer.getChildCount() > 0) {
                    recommendView.updateView(recommendId);
                    HashMap<String, String> data = new HashMap<String, String>();
                    EventReporter.reportEvent("op_quickpanel_impression", data);
                }
            } catch (Exception e) {
                // Exceptions and Errors from the plugin are logged and swallowed, so show still
                // goes on to the common apps section.
                e.printStackTrace();
                Log.e(QuickPanelMenu.class.getSimpleName(), "" + e.getMessage());
            } catch (Error e) {
                e.printStackTrace();
                Log.e(QuickPanelMenu.class.getSimpleName(), "" + e.getMessage());
            }
        }
        // Inflated once; binding is left to onRendered, so the first load starts after rendering.
        if (commonContainer.getChildCount() == 0 || commonAppsView == null) {
            commonAppsView = (CommonAppsView) LayoutInflater.from(getContext()).inflate(R.layout.quick_panel_common_apps,
                    this, false);
            commonContainer.addView(commonAppsView);
        }

        requestLayout();
        return true;
    }

    public void hide() {
        // Sections are hidden, not removed; setting commonContainer GONE makes CommonAppsView
        // clear its items.
        if (isPanelVisible) {
            if (settingsContainer != null) {
                settingsContainer.setVisibility(GONE);
            }
            if (recommendContainer != null) {
                recommendContainer.setVisibility(GONE);
            }
            if (commonContainer != null) {
                commonContainer.setVisibility(GONE);
            }
            if (panelController != null) {
                panelController.setRenderListener(null);
                panelController.stopRender();
            }
            isPanelVisible = false;
        }
    }

    /**
     * Posts on the calling thread's looper and is not cancelled by a later show, so it hides
     * whatever is showing 500 ms after the call.
     */
    public void hideDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, 500);
    }

    public boolean isPanelShowing() {
        return isPanelVisible;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An up or cancel that reaches the panel itself, outside the consuming containers, closes
        // it.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                hide();
                break;
        }
        // Returning true while visible consumes the down event, so the matching up is delivered
        // here.
        return super.onTouchEvent(event) || isPanelVisible;
    }

    /**
     * Built once and cached; the order of the list sets the order of the buttons in SettingsPanel.
     */
    public ArrayList<PopMenuItem> getSettingsItems() {
        if (settingsItems == null) {
            settingsItems = new ArrayList<>();
            PopMenuItem item1 = new PopMenuItem(getContext().getResources().getDrawable(R.drawable.home_edit_btn),
                    ExternalResources.getLocalizedString(getContext(), R.string.quick_panel_home_edit, "quick_panel_home_edit"),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Edit hides the panel before entering edit mode, while the other two
                            // items leave it open.
                            hide();
                            launcher.enterEditMode(true, null);
                        }
                    }, PopMenuRecommender2.ActionCategory.Others);
            PopMenuItem item2 = new PopMenuItem(getContext().getResources().getDrawable(R.drawable.preferences_btn),
                    ExternalResources.getLocalizedString(getContext(), R.string.quick_panel_preferences, "quick_panel_preferences"),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            launcher.startLauncherSettings();
                            HashMap<String, String> data = new HashMap<String, String>();
                            EventReporter.reportEvent("preferences_quickpannel_clicks", data);
                        }
                    }, PopMenuRecommender2.ActionCategory.Others);
            PopMenuItem item3 = new PopMenuItem(getContext().getResources().getDrawable(R.drawable.system_settings_btn),
                    ExternalResources.getLocalizedString(getContext(), R.string.quick_panel_system_settings, "quick_panel_system_settings"),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent it = new Intent(Settings.ACTION_SETTINGS);
                            launcher.startActivity(it);
                        }
                    }, PopMenuRecommender2.ActionCategory.Others);
            settingsItems.add(item1);
            settingsItems.add(item2);
            settingsItems.add(item3);
        }
        return settingsItems;
    }

    /**
     * Called by RenderManager when rendering completes; the flag check drops a callback that
     * arrives after hide.
     */
    class PanelAnimationListener implements AnimationContainerView.ShowRenderListener {

        @Override
        public void onRendered() {
            if (isPanelVisible) {
                if (commonAppsView != null) {
                    commonAppsView.bindLauncher(launcher);
                }
                settingsContainer.setVisibility(VISIBLE);
                recommendContainer.setVisibility(VISIBLE);
                commonContainer.setVisibility(VISIBLE);
            }
        }
    }

    class ConsumeTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }
}
