/*
 * Runs the launcher's edit mode overlay: a row of option buttons plus the wallpaper, widget and
 * transition effect lists, one of which is shown at a time. initialize must run first; it looks up
 * every child view, wires the fixed buttons and builds the button row through refreshButtons. Each
 * button click, once the workspace is not switching state, moves currentState through
 * EditModeController.switchState, which gets the old and new state. Widgets may still be loading,
 * so the layer parks in LOADING until the widget list reports back through onStateReady. While
 * edit mode is active the workspace's transition effect is forced to Standard, and the user's
 * effect is kept in a static field until resetEditMode restores it.
 */
package com.android.launcher3.editmode;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher3.DragLayer;
import com.android.launcher3.Insettable;
import com.android.launcher3.InsetsConfig;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherConstants;
import com.android.launcher3.R;
import com.android.launcher3.Workspace;
import com.android.launcher3.editmode.wallpaper.WallpaperRecycleView;
import com.valvavio.launcher.model.DeviceProfile;
import com.valvavio.launcher.model.LauncherPrefs;
import com.valvavio.launcher.model.external.ExternalConfig;
import com.valvavio.launcher.model.external.ExternalResources;
import com.valvavio.launcher.model.external.ImageHelper;
import com.valvavio.launcher.model.external.Logger;
import com.valvavio.launcher.network.Analytics;
import com.valvavio.theme.ui.LocalTheme;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Edit mode layer shown over the workspace. It holds the overview button row and
 * the wallpaper, widget and transition effect lists.
 */
public class EditModeLayer extends FrameLayout implements Insettable, EditModeChangeListener {
    /**
     * Tag passed to every Logger call in this class.
     */
    public static final Logger.LogTag LOGGER = new Logger.LogTag("EditModeLayer");

    /**
     * Keeps track of launcher's transition effect so it can be restored it if
     * the user changes it
     */
    private static Workspace.TransitionEffect restoreEffect = null;

    /**
     * Default list of buttons shown for settings button mode -1
     */
    ArrayList<Integer> visibleButtonModes = new ArrayList<Integer>() {
        {
            // These codes follow the switch in setSettingsButtonMode(ArrayList): 1 wallpaper, 2
            // widget, 3 effects, 6 theme, so mode -1 builds those four text buttons in that order.
            add(1);
            add(2);
            add(3);
            add(6);
        }
    };

    // Contexts
    private Context appContext;
    /**
     * Set only in initialize; every click handler, the dialog and setSettingsButtonMode
     * dereference it, so none of them may run before initialize.
     */
    private Launcher launcher;
    /**
     * Taken from the launcher once; its isSwitchingState gates every button click, and its
     * transition effect is swapped on entering and leaving edit mode.
     */
    private Workspace workspace;

    // Main views
    private EditModeController editModeController;
    /**
     * The one child that refreshButtons makes visible again after hiding all children.
     */
    private OverviewPanel overviewPanel;
    /**
     * Row that the inflated text buttons are appended to; each button is added at most once, so
     * the order in which codes first appear fixes their position.
     */
    private LinearLayout buttonContainer;
    /**
     * Exposed through getProgressBar; this class only looks it up.
     */
    private ContentLoadingProgressBar loadingProgressBar;
    /**
     * Reports back through onStateReady once it has finished loading, since this layer registers
     * itself as its listener.
     */
    private WidgetsRecyclerView widgetsList;
    /**
     * Gets onShow before being displayed and onHide when edit mode is reset.
     */
    private WallpaperRecycleView wallpaperList;
    /**
     * Its adapter is told the current effect in initialize and refreshed on each enterState.
     */
    private TransitionEffectsRecyclerView transitionEffectsList;

    // Buttons
    private View wallpaperButton;
    /**
     * Fixed buttons from the layout; setSettingsButtonMode(ArrayList) sets all six to GONE, so the
     * visible row is made of the inflated text views below.
     */
    private View widgetButton;
    private View effectsButton;
    private View systemSettingsButton;
    private View themeButton;
    private View launcherSettingsButton;

    // TextViews
    private TextView wallpaperTextView;
    /**
     * Each text view is inflated the first time its code appears in a button list and reused on
     * later refreshes; the list code decides which field is filled.
     */
    private TextView widgetTextView;
    private TextView effectsTextView;
    private TextView settingsTextView;
    private TextView themeTextView;
    private TextView launcherSettingsTextView;
    private TextView backgroundTextView;
    private TextView hideAppTextView;

    // Dialog
    private Dialog backgroundDialog;
    /**
     * One listener instance serves every dialog that showBackgroundDialog builds, so its
     * selectedIndex is reset each time a dialog is built.
     */
    BackgroundChoiceListener backgroundChoiceListener = new BackgroundChoiceListener();

    /**
     * Handles taps on both the choice list and the OK and Cancel buttons of the app drawer
     * background dialog, telling them apart by the sign of which.
     */
    private class BackgroundChoiceListener implements DialogInterface.OnClickListener {
        /**
         * Holds the stored background value, not the list position: in colour mode they match,
         * otherwise the list lacks the wallpaper entry and the value is position plus one.
         */
        public int selectedIndex = 0;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Non-negative values are list positions; the dialog buttons arrive as the negative
            // DialogInterface codes. Example without colour: tapping the second entry (position 1)
            // stores 2.
            if (which >= 0) {
                if (isColorBackground())
                    selectedIndex = which;
                else
                    selectedIndex = which + 1;
            } else if (which == DialogInterface.BUTTON_POSITIVE) {
                // Only OK persists the choice and applies it; item taps alone change nothing
                // outside the listener.
                LauncherConstants.setAppDrawerBackground(selectedIndex);
                launcher.applyAppDrawerBackground();
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                // Skips dismissing while the activity is finishing, when its window may already be
                // going away.
                if (dialog != null && !launcher.isFinishing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * States of the layer; LOADING parks the layer while widgets load, and no method in this class
     * moves it to FLOATING.
     */
    public enum EditState {
        NONE, OVERVIEW, LOADING, WALLPAPER, WIDGETS, EFFECTS, FLOATING
    }

    /**
     * NONE means edit mode is not active or was just reset; both NONE and OVERVIEW count as idle
     * for the show methods.
     */
    private EditState currentState = EditState.NONE;

    /**
     * Set once bottom insets have been applied, unless InsetsConfig.reapplyInsets asks for them to
     * be applied on every call.
     */
    private boolean insetsApplied = false;

    /**
     * The constructors only chain to FrameLayout; no field is ready until initialize is called.
     */
    public EditModeLayer(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public EditModeLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Passes style 0, so no default style attribute is applied.
     */
    public EditModeLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditModeLayer(Context context) {
        this(context, null);
    }

    /**
     * Connects this view controller with the overall application and sets other
     * initial conditions.
     */
    public void initialize(Launcher launcher) {
        // The application context is kept for inflating, resources and toasts; the launcher
        // activity itself is used for dialogs and starting activities.
        this.appContext = launcher.getApplicationContext();
        this.launcher = launcher;
        this.workspace = launcher.getWorkspace();

        // The controller is given this layer and performs the animated moves between states.
        editModeController = new EditModeController(appContext, this);

        // All children are looked up by id, so the layout inflated into this layer must contain
        // each of these ids or the casts and later calls fail.
        wallpaperList = (WallpaperRecycleView) findViewById(R.id.edit_wallpaper_list);

        widgetsList = (WidgetsRecyclerView) findViewById(R.id.edit_widgets_list);
        // Lets the widget list call onStateReady when it finishes loading.
        widgetsList.setEditModeChangeListener(this);

        transitionEffectsList = (TransitionEffectsRecyclerView) findViewById(R.id.edit_transition_effects_list);

        // Marks the effect active at this moment as selected in the list, before edit mode swaps
        // it for Standard.
        transitionEffectsList.getAdapter().setCurrentEffect(workspace.getWorkspaceTransitionEffect().getEffect());

        overviewPanel = (OverviewPanel) findViewById(R.id.edit_overview_panel);
        buttonContainer = (LinearLayout) findViewById(R.id.edit_overview_linearLayout);

        loadingProgressBar = (ContentLoadingProgressBar) findViewById(R.id.edit_loading);

        // One width from the device profile is given to every button so the row has equal-width
        // buttons.
        int w = launcher.getDeviceProfile().getEditButtonWidth();

        wallpaperButton = findViewById(R.id.edit_button_wallpaper);
        wallpaperButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while the workspace is mid-transition, so no state switch can
                // start during one.
                if (!workspace.isSwitchingState()) {
                    onWallpaperButtonClick(v);
                }
            }
        });
        // The launcher's shared touch listener is attached to each button.
        wallpaperButton.setOnTouchListener(launcher.getButtonTouchListener());
        wallpaperButton.getLayoutParams().width = w;

        widgetButton = findViewById(R.id.edit_button_widget);
        widgetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!workspace.isSwitchingState()) {
                    onWidgetButtonClick(v);
                }
            }
        });
        widgetButton.setOnTouchListener(launcher.getButtonTouchListener());
        widgetButton.getLayoutParams().width = w;

        effectsButton = findViewById(R.id.edit_button_effects);
        effectsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!workspace.isSwitchingState()) {
                    onEffectsButtonClick(v);
                }
            }
        });
        effectsButton.setOnTouchListener(launcher.getButtonTouchListener());
        effectsButton.getLayoutParams().width = w;
        
        launcherSettingsButton = findViewById(R.id.edit_button_launcher_settings);
        launcherSettingsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!workspace.isSwitchingState()) {
                    onLauncherSettingsClick(v);
                }
            }
        });
        launcherSettingsButton.setOnTouchListener(launcher.getButtonTouchListener());
        launcherSettingsButton.getLayoutParams().width = w;

        systemSettingsButton = findViewById(R.id.edit_button_system_settings);
        systemSettingsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!workspace.isSwitchingState()) {
                    onSystemSettingsClick(v);
                }
            }
        });
        systemSettingsButton.setOnTouchListener(launcher.getButtonTouchListener());
        systemSettingsButton.getLayoutParams().width = w;

        themeButton = findViewById(R.id.edit_button_theme);
        themeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!workspace.isSwitchingState()) {
                    onThemeButtonClick(v);
                }
            }
        });
        themeButton.setOnTouchListener(launcher.getButtonTouchListener());
        themeButton.getLayoutParams().width = w;

        // Needs every field above to be set, because it hides the fixed buttons and inflates the
        // text buttons.
        refreshButtons();
    }

    protected void onWallpaperButtonClick(View v) {
        Logger.debug(LOGGER, "onClickWallpaperPicker");
        // Sends an analytics event with no parameters before opening the list.
        Analytics.trackEvent("wallpaper_menu_click", new HashMap<String, String>());
        // Animated, and the list is scrolled back to the first item.
        showWallpaper(true, true);
    }

    protected void onWidgetButtonClick(View v) {
        Logger.debug(LOGGER, "onClickAddWidgetButton");
        Analytics.trackEvent("widget_menu_click", new HashMap<String, String>());
        // In safe mode only a toast is shown and the state stays as it is.
        if (launcher.isSafeModeEnabled()) {
            Toast.makeText(appContext,
                    ExternalResources.getString(appContext, R.string.safemode_widget_error, "safemode_widget_error"),
                    Toast.LENGTH_SHORT).show();
        } else {
            showWidgets(true, true);
        }
    }

    /**
     * Only reachable from the button listeners, which already applied the switching-state guard.
     */
    private void onEffectsButtonClick(View v) {
        Logger.debug(LOGGER, "onClickEffectsButton");
        Analytics.trackEvent("effect_menu_click", new HashMap<String, String>());
        showEffects(true, true);
    }

    protected void onLauncherSettingsClick(View v) {
        Logger.debug(LOGGER, "onClickLauncherSettingsButton");
        // Leaves the edit state as it is; the launcher handles opening its own settings.
        launcher.startLauncherSettings();
    }

    protected void onSystemSettingsClick(View v) {
        Logger.debug(LOGGER, "onClickSettingsButton");
        // Opens the system Settings screen through the platform's settings action string.
        Intent intent = new Intent("android.settings.SETTINGS");
        launcher.startActivity(intent);
    }

    protected void onThemeButtonClick(View v) {
        Logger.debug(LOGGER, "onClickThemesButton");
        Analytics.trackEvent("themeshop_menu_click", new HashMap<String, String>());
        // The config value picks where themes open; when it is absent the default "LauncherTheme"
        // selects the in-app theme activity.
        if ("LauncherTheme".equals(ExternalConfig.getValue("config_which_theme_go", "LauncherTheme"))) {
            try {
                // Any exception from starting the activity becomes a "not installed" toast instead
                // of a crash.
                launcher.startActivity(new Intent(launcher, LocalTheme.class));
            } catch (Exception e) {
                Toast.makeText(appContext,
                        ExternalResources.getString(appContext, R.string.toast_theme_not_installed, "toast_theme_not_installed"),
                        Toast.LENGTH_SHORT).show();
            }

        } else {
            // Other config values use a custom action that only an installed theme app can handle;
            // without one, startActivity throws and the toast is shown.
            Intent intent = new Intent("android.intent.action.VALVAVIO_THEME");
            try {
                launcher.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(appContext,
                        ExternalResources.getString(appContext, R.string.toast_theme_not_installed, "toast_theme_not_installed"),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Hides all child views and rebuilds the overview button row.
     */
    public void refreshButtons() {
        // first, hide all children
        for (int i = 0; i < getChildCount(); i++) {
            // Alpha is reset to 1 because earlier fades may have left a child transparent;
            // everything starts INVISIBLE and only the overview panel is shown again below.
            final View child = getChildAt(i);
            child.setAlpha(1f);
            child.setVisibility(View.INVISIBLE);
        }

        // show relevant menu options
        if (ExternalConfig.settingsButtonIds != null && !ExternalConfig.settingsButtonIds.isEmpty()) {
            setSettingsButtonMode(ExternalConfig.settingsButtonIds);
        } else {
            ArrayList<Integer> arrList = LauncherConstants.getDefaultEditButtons();
            setSettingsButtonMode(arrList);
        }

        // The lists and the progress bar stay hidden until a state switch shows them.
        overviewPanel.setVisibility(View.VISIBLE);
        // Resets any horizontal scroll of the panel from an earlier visit.
        overviewPanel.scrollTo(0, 0);
    }

    /**
     * Sets up what buttons should show
     *
     * @param visibleButtonsArray an array of all buttons used
     */
    private void setSettingsButtonMode(ArrayList<Integer> visibleButtonsArray) {

        // Hides the fixed layout buttons; the row is then built only from the inflated text views.
        wallpaperButton.setVisibility(View.GONE);
        widgetButton.setVisibility(View.GONE);
        effectsButton.setVisibility(View.GONE);
        launcherSettingsButton.setVisibility(View.GONE);
        systemSettingsButton.setVisibility(View.GONE);
        themeButton.setVisibility(View.GONE);

        // Inflating from the application context, not the activity.
        LayoutInflater inflater = LayoutInflater.from(appContext);

        // store width of button so that all buttons are equal width
        int w = launcher.getDeviceProfile().getEditButtonWidth();
        Drawable d;

        // Codes are handled in list order, and an unknown code is logged and skipped rather than
        // failing.
        for (int index : visibleButtonsArray) {
            switch (index) {
                case 1: // wallpaper
                    if (wallpaperTextView == null) {
                        // Inflating with the container as parent but without attaching gives the
                        // view layout params, which the width assignment below needs before
                        // addView.
                        wallpaperTextView = (TextView) inflater.inflate(
                                R.layout.edit_mode_layer_textview, buttonContainer, false);
                        // Passes both an image file name and the bundled drawable resource to
                        // ImageHelper.
                        d = ImageHelper.getDrawable(appContext, "ic_edit_wallpaper.png",
                                R.drawable.ic_edit_wallpaper);
                        wallpaperTextView.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                        // Same switching-state guard as the fixed wallpaper button.
                        wallpaperTextView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!workspace.isSwitchingState()) {
                                    onWallpaperButtonClick(v);
                                }
                            }
                        });
                        wallpaperTextView.setOnTouchListener(launcher.getButtonTouchListener());
                        wallpaperTextView.getLayoutParams().width = w;
                        buttonContainer.addView(wallpaperTextView);
                    }
                    if (wallpaperTextView != null) {
                        // Text is set on every refresh, not only when the view is created.
                        wallpaperTextView.setText(ExternalResources.getString(appContext,
                                R.string.wallpaper_button_text, "wallpaper_button_text"));
                    }
                    break;
                case 2: // widget
                    // Widget button, created once and reused like the others.
                    if (widgetTextView == null) {
                        widgetTextView = (TextView) inflater.inflate(
                                R.layout.edit_mode_layer_textview, buttonContainer, false);
                        d = ImageHelper.getDrawable(appContext, "ic_edit_widget.png",
                                R.drawable.ic_edit_widget);
                        widgetTextView.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                        widgetTextView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!workspace.isSwitchingState()) {
                                    onWidgetButtonClick(v);
                                }
                            }
                        });
                        widgetTextView.setOnTouchListener(launcher.getButtonTouchListener());
                        widgetTextView.getLayoutParams().width = w;
                        buttonContainer.addView(widgetTextView);
                    }
                    if (widgetTextView != null) {
                        widgetTextView.setText(ExternalResources.getString(appContext,
                                R.string.widget_button_text, "widget_button_text"));
                    }
                    break;
                case 3: // effect
                    // Effects button, created once and reused like the others.
                    if (effectsTextView == null) {
                        effectsTextView = (TextView) inflater.inflate(
                                R.layout.edit_mode_layer_textview, buttonContainer, false);
                        d = ImageHelper.getDrawable(appContext, "ic_edit_effects.png",
                                R.drawable.ic_edit_effects);
                        effectsTextView.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                        effectsTextView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!workspace.isSwitchingState()) {
                                    onEffectsButtonClick(v);
                                }
                            }
                        });
                        effectsTextView.setOnTouchListener(launcher.getButtonTouchListener());
                        effectsTextView.getLayoutParams().width = w;
                        buttonContainer.addView(effectsTextView);
                    }
                    if (effectsTextView != null) {
                        effectsTextView.setText(ExternalResources.getString(appContext,
                                R.string.effects_button_text, "effects_button_text"));
                    }
                    break;
                case 4: // launcher settings
                    // Code 4 opens the launcher's own settings screen.
                    if (launcherSettingsTextView == null) {
                        launcherSettingsTextView = (TextView) inflater.inflate(R.layout.edit_mode_layer_textview, buttonContainer, false);
                        d = ImageHelper.getDrawable(appContext, "ic_edit_launcher_settings.png", R.drawable.ic_edit_launcher_settings);
                        launcherSettingsTextView.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                        launcherSettingsTextView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!workspace.isSwitchingState()) {
                                    onLauncherSettingsClick(v);
                                }
                            }
                        });
                        launcherSettingsTextView.setOnTouchListener(launcher.getButtonTouchListener());
                        launcherSettingsTextView.getLayoutParams().width = w;
                        buttonContainer.addView(launcherSettingsTextView);
                    }
                    if (launcherSettingsTextView != null) {
                        launcherSettingsTextView.setText(ExternalResources.getString(appContext,
                                R.string.launcher_settings_button_text,
                                "launcher_settings_button_text"));
                    }
                    break;
                case 5: // settings
                    // Code 5 opens the system Settings screen through onSystemSettingsClick.
                    if (settingsTextView == null) {
                        settingsTextView = (TextView) inflater.inflate(
                                R.layout.edit_mode_layer_textview, buttonContainer, false);
                        d = ImageHelper.getDrawable(appContext, "ic_edit_settings.png",
                                R.drawable.ic_edit_settings);
                        settingsTextView.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                        settingsTextView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!workspace.isSwitchingState()) {
                                    onSystemSettingsClick(v);
                                }
                            }
                        });
                        settingsTextView.setOnTouchListener(launcher.getButtonTouchListener());
                        settingsTextView.getLayoutParams().width = w;
                        buttonContainer.addView(settingsTextView);
                    }
                    if (settingsTextView != null) {
                        settingsTextView.setText(ExternalResources.getString(appContext,
                                R.string.settings_button_text, "settings_button_text"));
                    }
                    break;
                case 6: // theme
                    // Code 6 opens the theme screen chosen by onThemeButtonClick.
                    if (themeTextView == null) {
                        themeTextView = (TextView) inflater.inflate(
                                R.layout.edit_mode_layer_textview, buttonContainer, false);
                        d = ImageHelper.getDrawable(appContext, "ic_edit_theme.png",
                                R.drawable.ic_edit_theme);
                        themeTextView.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                        themeTextView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!workspace.isSwitchingState()) {
                                    onThemeButtonClick(v);
                                }
                            }
                        });
                        themeTextView.setOnTouchListener(launcher.getButtonTouchListener());
                        themeTextView.getLayoutParams().width = w;
                        buttonContainer.addView(themeTextView);
                    }
                    if (themeTextView != null) {
                        themeTextView.setText(ExternalResources.getString(appContext,
                                R.string.theme_button_text, "theme_button_text"));
                    }
                    break;

                case 7: //app draw background button
                    if (backgroundTextView == null) {
                        backgroundTextView = (TextView) inflater.inflate(
                                R.layout.edit_mode_layer_textview, buttonContainer, false);
                        d = ImageHelper.getDrawable(appContext, "ic_edit_mianmenu.png",
                                R.drawable.ic_edit_mianmenu);
                        backgroundTextView.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                        // Unlike the other buttons, this click opens the background dialog without
                        // checking whether the workspace is switching state.
                        backgroundTextView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showBackgroundDialog();
                            }
                        });
                        backgroundTextView.setOnTouchListener(launcher.getButtonTouchListener());
                        backgroundTextView.getLayoutParams().width = w;
                        buttonContainer.addView(backgroundTextView);
                    }
                    if (backgroundTextView != null) {
                        backgroundTextView.setText(ExternalResources.getString(appContext,
                                R.string.app_draw_background_button_text,
                                "app_draw_background_button_text"));
                    }

                    if (backgroundTextView != null) {
                        // Visibility is recomputed on each refresh, so a device profile change
                        // shows or hides this button.
                        if (DeviceProfile.shouldHideBackgroundButton()) {
                            backgroundTextView.setVisibility(View.GONE);
                        } else {
                            backgroundTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 8:// app hide button
                    if (hideAppTextView == null) {
                        hideAppTextView = (TextView) inflater.inflate(
                                R.layout.edit_mode_layer_textview, buttonContainer, false);
                        d = ImageHelper.getDrawable(appContext, "ic_edit_hide_app.png",
                                R.drawable.ic_edit_hide_app);
                        hideAppTextView.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                        hideAppTextView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Edit mode is reset first (restoring the transition effect and
                                // dismissing the dialog), then the app drawer is opened in
                                // app-hiding mode.
                                resetEditMode();
                                launcher.setAppsHideButton(v);
                                launcher.showAppsView(true, false,false);
                            }
                        });
                        hideAppTextView.setOnTouchListener(launcher.getButtonTouchListener());
                        hideAppTextView.getLayoutParams().width = w;
                        buttonContainer.addView(hideAppTextView);
                    }
                    if (hideAppTextView != null) {
                        hideAppTextView.setText(ExternalResources.getString(appContext,
                                R.string.hide_app_button_text,
                                "hide_app_button_text"));
                    }
                    break;
                default:
                    // Codes outside 1 to 8 only produce an error log.
                    Logger.error(LOGGER, "index not display item");
                    break;
            }
        }
    }

    /**
     * Whether the wallpaper option is offered for the app drawer background.
     *
     * @return true unless the black-and-white background config is set
     */
    public boolean isColorBackground() {
        // Missing preference reads as false, which means colour mode with three choices.
        Boolean bw = LauncherPrefs.getInstance().getBoolean("config_main_background_bw", false);
        return !bw;
    }




    public void showBackgroundDialog() {
        // Built on the launcher activity, since an AlertDialog needs an activity window, not the
        // application context.
        AlertDialog.Builder builder = new AlertDialog.Builder(launcher);
        EditModeLayer.BackgroundChoiceListener listener = backgroundChoiceListener;
        // start from the stored choice so confirming without a new selection keeps it
        listener.selectedIndex = LauncherConstants.getAppDrawerBackground();

        // Constant 0 used as the first slot of the item array in both branches.
        final int selectedIndex = 0;
        String[] items;
        int checkedItem;
        // Colour mode offers wallpaper, whiteboard and blackboard, so stored values 0 to 2 map
        // directly to list positions.
        if (isColorBackground()) {
            items = new String[3];
            items[selectedIndex] = ExternalResources.resolveString(appContext, appContext.getString(R.string.app_draw_background_wallpaper),
                    "app_draw_background_wallpaper");
            items[1] = ExternalResources.resolveString(appContext, appContext.getString(R.string.app_draw_background_whiteboard),
                    "app_draw_background_whiteboard");
            items[2] = ExternalResources.resolveString(appContext, appContext.getString(R.string.app_draw_background_blackboard),
                    "app_draw_background_blackboard");
            checkedItem = LauncherConstants.getAppDrawerBackground();
        } else {
            items = new String[2];
            items[selectedIndex] = ExternalResources.resolveString(appContext, appContext.getString(R.string.app_draw_background_whiteboard),
                    "app_draw_background_whiteboard");
            items[1] = ExternalResources.resolveString(appContext, appContext.getString(R.string.app_draw_background_blackboard),
                    "app_draw_background_blackboard");
            // Without colour mode the list starts at whiteboard, so stored 2 becomes position 1; a
            // stored 0, which has no entry, checks the first item.
            checkedItem = LauncherConstants.getAppDrawerBackground() >= 1 ? LauncherConstants.getAppDrawerBackground() - 1
                    : selectedIndex;
        }

        // Item taps go to the shared listener, which translates the position back to a stored
        // value.
        builder.setSingleChoiceItems(items, checkedItem, listener);


        builder.setTitle(ExternalResources.resolveString(appContext,
                        appContext.getString(R.string.app_draw_background_button_text),
                        "app_draw_background_button_text"));
        // Both buttons go to the same listener, which tells them apart by which.
        builder.setPositiveButton(android.R.string.ok, listener);
        builder.setNegativeButton(android.R.string.cancel, listener);

        // Kept in a field so resetEditMode can dismiss it if edit mode ends while it is open.
        backgroundDialog = builder.create();
        backgroundDialog.show();

    }



    /**
     * Shows the settings buttons for the given mode code; -1 builds the default button list.
     */
    public void setSettingsButtonMode(int visibleButtonsCode) {
        // Only -1 builds the text-button row; codes 0 to 3 toggle the three fixed settings
        // buttons, and alpha is reset each time.
        switch (visibleButtonsCode) {
            case -1:
                setSettingsButtonMode(visibleButtonModes);
                break;
            case 0:
                // Code 0: launcher settings and system settings visible, theme hidden.
                launcherSettingsButton.setAlpha(1f);
                launcherSettingsButton.setVisibility(View.VISIBLE);
                systemSettingsButton.setAlpha(1f);
                systemSettingsButton.setVisibility(View.VISIBLE);
                themeButton.setAlpha(1f);
                themeButton.setVisibility(View.GONE);
                break;
            case 1:
                // Code 1: launcher settings only.
                launcherSettingsButton.setAlpha(1f);
                launcherSettingsButton.setVisibility(View.VISIBLE);
                systemSettingsButton.setAlpha(1f);
                systemSettingsButton.setVisibility(View.GONE);
                themeButton.setAlpha(1f);
                themeButton.setVisibility(View.GONE);
                break;
            case 2:
                // Code 2: system settings only.
                launcherSettingsButton.setAlpha(1f);
                launcherSettingsButton.setVisibility(View.GONE);
                systemSettingsButton.setAlpha(1f);
                systemSettingsButton.setVisibility(View.VISIBLE);
                themeButton.setAlpha(1f);
                themeButton.setVisibility(View.GONE);
                break;
            case 3:
                // Code 3: theme button only.
                launcherSettingsButton.setAlpha(1f);
                launcherSettingsButton.setVisibility(View.GONE);
                systemSettingsButton.setAlpha(1f);
                systemSettingsButton.setVisibility(View.GONE);
                themeButton.setAlpha(1f);
                themeButton.setVisibility(View.VISIBLE);
                break;
            default:
                // Any code other than -1 to 3 throws instead of leaving the buttons half
                // configured.
                throw new RuntimeException("Settings button mode code is ILLEGAL: code=" + visibleButtonsCode);
        }
    }

    /**
     * Switches back to the overview panel.
     *
     * @param animate true to make animation when swtiching views.
     * @return true if the layer was already at the overview panel or not yet in a state.
     */
    public boolean switchToOverview(boolean animate) {
        // Reports whether any transition was needed. Example: in WIDGETS the controller gets
        // exitToOverview(WIDGETS, animate), the state becomes OVERVIEW and false is returned; in
        // OVERVIEW or NONE nothing moves and true is returned.
        boolean isInOverview = false;
        if (currentState == EditState.OVERVIEW || currentState == EditState.NONE) {
            // currentState == EditState.NONE means it's just initialized.
            isInOverview = true;
        } else {
            editModeController.exitToOverview(currentState, animate);
            currentState = EditState.OVERVIEW;
        }
        return isInOverview;
    }

    /**
     * Diagnostics only; the label lists the View visibility codes VISIBLE 0, INVISIBLE 4 and GONE
     * 8 so the logged numbers can be read.
     */
    void logState() {
        Logger.info(LOGGER,
                "EditModeLayer - "
                        + "isHardwareAccelerated:" + this.isHardwareAccelerated()
                        + ",Visibility(v0:i4:g8):" + this.getVisibility()
                        + ",isOpaque:" + this.isOpaque()
                        + ",Alpha:" + this.getAlpha());
        Logger.info(LOGGER,
                "OverviewPanel- "
                        + "isHardwareAccelerated:" + overviewPanel.isHardwareAccelerated()
                        + ",Visibility:" + overviewPanel.getVisibility()
                        + ",isOpaque:" + overviewPanel.isOpaque()
                        + ",Alpha:" + overviewPanel.getAlpha());
        // Looks the fixed wallpaper button up again by id instead of using the field.
        View b = findViewById(R.id.edit_button_wallpaper);
        Logger.info(LOGGER,
                "OverviewPanel Button- "
                        + "isHardwareAccelerated:" + b.isHardwareAccelerated()
                        + ",Visibility:" + b.getVisibility()
                        + ",isOpaque:" + b.isOpaque()
                        + ",Alpha:" + b.getAlpha()
                        + "\n");
    }

    /**
     * Enter target edit state.
     *
     * @param targetState Target edit state.
     */
    public void enterState(EditState targetState) {
        // State is logged before and after entering, to compare view properties.
        logState();

        // Every entry starts from a rebuilt button row with all other children hidden.
        refreshButtons();
        // Null, NONE and OVERVIEW all land on the overview panel; EFFECTS, LOADING and FLOATING
        // targets change neither panel nor state here.
        if (targetState == null || targetState == EditState.NONE || targetState == EditState.OVERVIEW) {
            overviewPanel.setVisibility(View.VISIBLE);
            currentState = EditState.OVERVIEW;
        } else if (targetState == EditState.WALLPAPER) {
            // Entered without animation and without resetting the list position.
            showWallpaper(false, false);
        } else if (targetState == EditState.WIDGETS) {
            showWidgets(false, false);
        }

        // Refreshes the effects adapter on each entry.
        transitionEffectsList.getAdapter().refresh();
        // The user's effect is saved before it is forced to Standard, so edit mode scrolls with
        // the plain effect. resetEditMode puts the saved one back. Entering again before a reset
        // keeps the saved one, or the Standard effect would be saved instead.
        if (restoreEffect == null) {
            restoreEffect = workspace.getWorkspaceTransitionEffect().getEffect();
        }
        // Applied on every entry, after the user's effect has been saved above.
        workspace.getWorkspaceTransitionEffect().setEffect(Workspace.TransitionEffect.Standard);

        logState();
    }

    /**
     * Exit edit mode
     */
    public void resetEditMode() {
        // An open background dialog is closed first, unless the activity is finishing.
        if (backgroundDialog != null && backgroundDialog.isShowing() && !launcher.isFinishing()) {
            backgroundDialog.dismiss();
        }

        // The wallpaper list is told it is hidden, matching the onShow in showWallpaper.
        wallpaperList.onHide();
        if (restoreEffect != null) {
            // Puts back the effect saved by enterState or set through setRestoreEffect.
            workspace.getWorkspaceTransitionEffect().setEffect(restoreEffect);
        }
        // Cleared so the next enterState saves whatever effect is current then.
        restoreEffect = null;
        // Back to NONE, which counts as idle, so any show method can run next.
        currentState = EditState.NONE;

    }

    private void showWallpaper(boolean animate, boolean resetPageToZero) {
        // Runs only from idle or when already in WALLPAPER; from WIDGETS or EFFECTS the call does
        // nothing.
        if (isIdleState() || currentState == EditState.WALLPAPER) {
            wallpaperList.onShow();
            if (resetPageToZero)
                wallpaperList.scrollToPosition(0);
            // The controller needs the old state, so currentState is updated only after this call.
            editModeController.switchState(currentState, EditState.WALLPAPER, animate);
            currentState = EditState.WALLPAPER;
        }
    }

    /**
     * Show widget item list.
     *
     * @param animate          if we should show the widget list with animation
     * @param resetPageToZero: true if we should scroll to the top of the list
     */
    public void showWidgets(boolean animate, boolean resetPageToZero) {
        // LOADING is let through so that onStateReady can finish the move into WIDGETS.
        if (isIdleState() || currentState == EditState.WIDGETS || currentState == EditState.LOADING) {
            // A loaded list goes straight to WIDGETS; otherwise the layer parks in LOADING.
            if (widgetsList.isLoaded()) {
                Logger.debug(LOGGER, "showWidgets:" + animate + " resetPageToZero:" + resetPageToZero);
                if (resetPageToZero) {
                    widgetsList.scrollToPosition(0);
                }
                editModeController.switchState(currentState, EditState.WIDGETS, animate);
                currentState = EditState.WIDGETS;
                // Focus is requested in a posted runnable so it happens after the current state
                // switch has been processed.
                widgetsList.post(new Runnable() {

                    @Override
                    public void run() {
                        widgetsList.requestFocus();
                    }
                });
            } else {
                // While widgets are still loading, the layer parks in LOADING. onStateReady later
                // calls showWidgets again, which the LOADING state lets through.
                editModeController.switchState(currentState, EditState.LOADING, animate);
                currentState = EditState.LOADING;
            }
        }
    }

    /**
     * Same guard as showWallpaper: only from idle or when already in EFFECTS.
     */
    private void showEffects(boolean animate, boolean resetPageToZero) {
        if (isIdleState() || currentState == EditState.EFFECTS) {
            Logger.debug(LOGGER, "show transition effects:" + animate + " resetPageToZero:" + resetPageToZero);
            if (resetPageToZero) {
                transitionEffectsList.scrollToPosition(0);
            }

            // Old state is handed over before currentState changes.
            editModeController.switchState(currentState, EditState.EFFECTS, animate);
            currentState = EditState.EFFECTS;
        }
    }

    /**
     * NONE and OVERVIEW are the idle states from which any list can be opened.
     */
    private boolean isIdleState() {
        return currentState == EditState.NONE || currentState == EditState.OVERVIEW;
    }

    /**
     * Replaces the saved effect, which resetEditMode will apply; passing null means no effect is
     * restored on reset.
     */
    public static void setRestoreEffect(Workspace.TransitionEffect value) {
        restoreEffect = value;
    }

    @Override
    public void onStateReady(EditState targetState, boolean animate, boolean resetPage) {
        // Acts only while parked in LOADING; once the user has moved elsewhere a late report is
        // ignored.
        if (currentState == EditState.LOADING) {
            switch (targetState) {
                case WIDGETS:
                    // Calls showWidgets again, which now finds the list loaded and switches to
                    // WIDGETS.
                    showWidgets(animate, resetPage);
                    break;
                case OVERVIEW:
                case NONE:
                case LOADING:
                case WALLPAPER:
                case EFFECTS:
                case FLOATING:
                    break;
            }
        }
    }

    @Override
    public void setInsets(Rect insets) {
        // Only a non-zero bottom inset triggers anything, and the margin applied is
        // InsetsConfig.bottomInset, not insets.bottom.
        if (insets.bottom != 0) {
            if (!insetsApplied) {
                // With reapplyInsets set, the flag stays false so the margin is applied on every
                // call; otherwise only the first call applies it.
                if (InsetsConfig.reapplyInsets) {
                    insetsApplied = false;
                } else {
                    insetsApplied = true;
                }
                // The cast assumes this layer is a direct child of DragLayer.
                DragLayer.LayoutParams lp = (DragLayer.LayoutParams) getLayoutParams();
                lp.bottomMargin = InsetsConfig.bottomInset;
                setLayoutParams(lp);
                // Forces a new layout so the new bottom margin takes effect.
                requestLayout();
            }
        }
    }

    /**
     * Returns the panel as a plain ViewGroup.
     */
    public ViewGroup getOverviewPanel() {
        return overviewPanel;
    }

    /**
     * Getters return the views found in initialize and are null before it.
     */
    public WidgetsRecyclerView getWidgetsList() {
        return widgetsList;
    }

    public WallpaperRecycleView getWallpaperList() {
        return wallpaperList;
    }

    public TransitionEffectsRecyclerView getTransitionEffectsList() {
        return transitionEffectsList;
    }

    public ContentLoadingProgressBar getProgressBar() {
        return loadingProgressBar;
    }

    /** The widget list takes in the plug-ins' widgets and shortcuts as they are now. */
    public void updateWidgetList() {
        // Delegates to the widget list to update its plug-in items.
        widgetsList.updatePluginItems();
    }
}
