package com.android.launcher3;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LauncherApps;
import android.graphics.Rect;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.launcher3.QuickPanel.FlingTouchListener;
import com.android.launcher3.animation.AnimationContainerView;
import com.android.launcher3.extension.OverlayCallbacks;
import com.android.launcher3.render.RenderManager;
import com.android.launcher3.zeroscreen.LauncherCustomScreen;
import com.valvavio.launcher.R;
import com.android.launcher3.allapps.SearchController;
import com.android.launcher3.firebase.PromotionManager;
import com.android.launcher3.editmode.EditModeLayer;
import com.android.launcher3.editmode.WidgetsRecyclerView;
import com.android.launcher3.editmode.wallpaper.WallpaperRecycleView;
import com.android.launcher3.editmode.wallpaper.util.FirstRunWallpaperSetter;
import com.android.launcher3.editmode.wallpaper.util.WallpaperCropUtils;
import com.android.launcher3.widget.virtual.BaseCustomWidget;
import com.valvavio.launcher.model.AppItemInfo;
import com.valvavio.launcher.model.HiddenAppItem;
import com.valvavio.launcher.model.HiddenAppsStore;
import com.valvavio.launcher.model.IconRenderer;
import com.valvavio.launcher.model.ItemInfo;
import com.valvavio.launcher.model.LauncherProvider;
import com.valvavio.launcher.model.ShortcutInfo;
import com.valvavio.launcher.model.render.IconRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The HOME activity: the workspace's pages and the hotseat, filled from the launcher's database.
 * A tap on an app starts it.
 */
public class Launcher extends Activity implements View.OnClickListener, View.OnLongClickListener,
        com.android.launcher3.plugin.PluginManager.RemoveOrAddWidgetsCallbacks {

    private DragLayer dragLayer;
    private DragController dragController;
    private Workspace workspace;
    private Hotseat hotseat;
    private IconCache iconCache;
    private DeviceProfile deviceProfile;
    private Folder openFolder;
    private final FolderSettings folderSettings = new FolderSettings();
    private LauncherProvider model;
    /** The app drawer, and the screen where apps are hidden and shown again. */
    private AllAppsTabHost appsView;
    private AppsHideTabHost appsHideView;
    /** Set by the hide-apps button: the apps view opens as the hidden-apps screen. */
    private View appsHideButton;
    /** Shows the promotion page when one is due, or when a promotion's notification opened the launcher. */
    private PromotionManager promotionManager;
    private final TouchController touchController = new TouchController();
    /** Told when an icon gains or loses focus. */
    View.OnFocusChangeListener focusChangeListener;
    private LauncherCallbacks callbacks;
    /** Opens the quick panel on a fling up over the workspace or its pages. */
    private FlingTouchListener flingTouchListener;
    private LauncherOverlay overlay;
    private RenderManager renderManager;
    private LauncherCustomScreen customScreen;
    private float customScreenDownX;

    /** An overlay over the home screen that hears of the workspace's scrolls. */
    public interface LauncherOverlay {
        void onScrollInteractionBegin();

        void onScrollChange(int progress, boolean rtl);

        void onScrollInteractionEnd();

        void onScrollSettled();
    }

    /** What an overlay tells the launcher. */
    public interface LauncherOverlayCallbacks {
        void onOverlayClosed();
    }

    /** A screen left of the workspace that says whether it may be swiped away. */
    public interface ScrollCallback {
        boolean isScrollingAllowed();

        void setScrollingAllowed(boolean allowed);

        void onScrollStateChanged(boolean scrolling);

        void onScrollSettled();

        void onScrollProgress(float progress);
    }
    /** Edit mode: the button row over the workspace shown as overview pages. */
    private EditModeLayer editModeLayer;
    private boolean editMode;
    private LauncherAppWidgetHost appWidgetHost;
    /** The launcher's own widgets' views on the home screen, each with its widget. */
    private final java.util.Map<View, BaseCustomWidget> customWidgetViews = new java.util.HashMap<>();

    /** Apps installed, changed or removed: their items follow, and the home screen is bound again. */
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getData() != null) {
                model.updatePackage(intent.getData().getSchemeSpecificPart());
                bindItems();
                bindAllApps();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceProfile = new DeviceProfile(this);
        setContentView(R.layout.launcher);
        dragLayer = findViewById(R.id.drag_layer);
        workspace = findViewById(R.id.workspace);
        hotseat = findViewById(R.id.hotseat);
        dragController = new DragController(this);
        dragLayer.setup(dragController);
        ((UninstallDropTarget) findViewById(R.id.uninstall_target)).setup(dragController);
        dragController.addDropTarget(hotseat);
        dragController.addDropTarget(workspace);
        iconCache = new IconCache(this);
        appWidgetHost = new LauncherAppWidgetHost(this, 1024);
        model = new LauncherProvider(this);
        callbacks = new OverlayCallbacks();
        model.setCallbacks(callbacks);
        callbacks.onCreate(savedInstanceState);
        renderManager = new RenderManager((AnimationContainerView) findViewById(R.id.animation_container));
        overlay = callbacks.setLauncherOverlayView((LauncherBaseView) findViewById(R.id.launcher_overlay),
                new LauncherOverlayCallbacks() {
                    @Override
                    public void onOverlayClosed() {
                        overlay.onScrollSettled();
                    }
                });
        flingTouchListener = new FlingTouchListener(this);
        workspace.setOnTouchListener(flingTouchListener);
        if (callbacks.hasCustomContentToLeft()) {
            customScreen = (LauncherCustomScreen) getLayoutInflater().inflate(R.layout.launcher_custom_screen, dragLayer, false);
            customScreen.setVisibility(View.GONE);
            dragLayer.addView(customScreen);
            customScreen.init();
        }
        model.load();
        com.android.launcher3.plugin.PluginManager.getInstance().init(this, this);
        bindItems();
        appsView = findViewById(R.id.apps_view);
        appsHideView = findViewById(R.id.apps_hide_view);
        appsView.setInsets(new Rect());
        appsHideView.setInsets(new Rect());
        bindAllApps();
        appsView.setSearchBarController(new SearchController(this));
        View allAppsButton = findViewById(R.id.all_apps_button);
        allAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAllAppsButton(v);
            }
        });
        editModeLayer = findViewById(R.id.edit_mode_layer);
        editModeLayer.initialize(this);
        new FirstRunWallpaperSetter(getApplicationContext()).applyFirstRunWallpaper();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
        promotionManager = new PromotionManager(this);
        promotionManager.handleNotificationIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.valvavio.launcher.model.external.ImageHelper.resumeCount++;
        callbacks.onResume();
        com.android.launcher3.plugin.PluginManager.getInstance().onResume();
        promotionManager.checkPromotion();
    }

    @Override
    protected void onPause() {
        super.onPause();
        callbacks.onPause();
    }

    /** The home key closes the menus and the zero screen; a promotion's notification shows its page. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        promotionManager.handleNotificationIntent(intent);
        if (Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_HOME)) {
            callbacks.onHomeIntent();
            hideCustomScreen();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        appWidgetHost.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        appWidgetHost.stopListening();
    }

    @Override
    protected void onDestroy() {
        callbacks.onDestroy();
        releaseCustomWidgets();
        unregisterReceiver(packageReceiver);
        model.close();
        iconCache.close();
        super.onDestroy();
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public LauncherProvider getModel() {
        return model;
    }

    public DragLayer getDragLayer() {
        return dragLayer;
    }

    public DragController getDragController() {
        return dragController;
    }

    public FolderSettings getFolderSettings() {
        return folderSettings;
    }

    public DeviceProfile getDeviceProfile() {
        return deviceProfile;
    }

    public TouchController getTouchController() {
        return touchController;
    }

    /** The size of an icon in its cell. */
    public int getCellSize() {
        return LauncherConfig.getIconWidth();
    }

    FlingTouchListener getFlingTouchListener() {
        return flingTouchListener;
    }

    public RenderManager getRenderManager() {
        return renderManager;
    }

    /** The home screen as it shows, for the backdrop to blur. */
    public Bitmap getHardwareBitmap() {
        View content = dragLayer.getChildAt(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, content.getWidth()), Math.max(1, content.getHeight()),
                Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Starts the intent of a view's entry; throws when nothing handles it. */
    public void launchFromView(View v, Intent intent, Object tag) {
        startActivity(intent);
    }

    public Launcher getItemClickHandler() {
        return this;
    }

    /** An entry of a menu was started: the menus close. */
    public void onItemLaunched(View v, Intent intent, ItemInfo item) {
        closeOverlays();
    }

    /** Closes the swipe menu, the quick panel and an open folder. */
    public void closeOverlays() {
        callbacks.getPopMenu().hide();
        callbacks.getQuickPanelMenu().hide();
        closeFolder();
    }

    /** An upward fling on the home screen opens the quick panel, where it is on. */
    public void onFlingUp() {
        if (callbacks.isQuickPanelEnabled() && !callbacks.getPopMenu().isShowing()) {
            callbacks.getQuickPanelMenu().show();
        }
    }

    public boolean isCustomScreenShowing() {
        return customScreen != null && customScreen.getVisibility() == View.VISIBLE;
    }

    /** Shows the zero screen left of the first page, unless an icon is being dragged. */
    void showCustomScreen() {
        if (customScreen != null && !dragController.isDragging() && !isCustomScreenShowing()) {
            customScreen.setVisibility(View.VISIBLE);
            customScreen.onScrollProgress(1f);
            customScreen.onScrollStateChanged(false);
        }
    }

    void hideCustomScreen() {
        if (isCustomScreenShowing()) {
            customScreen.onSearchTouched();
            customScreen.setVisibility(View.GONE);
        }
    }

    /** A swipe to the left on the zero screen, where it allows one, goes back to the first page. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean showing = isCustomScreenShowing();
        boolean handled = super.dispatchTouchEvent(ev);
        if (showing && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            customScreenDownX = ev.getX();
        } else if (showing && ev.getActionMasked() == MotionEvent.ACTION_UP && customScreen.isScrollingAllowed()
                && customScreenDownX - ev.getX() > ViewConfiguration.get(this).getScaledPagingTouchSlop()) {
            hideCustomScreen();
        }
        return handled;
    }

    /** Opens the folder of the icon over the workspace. */
    void openFolder(View icon) {
        closeFolder();
        openFolder = Folder.create(this, (ShortcutInfo) icon.getTag());
        openFolder.bind((ShortcutInfo) icon.getTag());
        openFolder.open(icon);
    }

    /** Closes the open folder, and shows the home screen as the folder left it. */
    void closeFolder() {
        if (openFolder != null) {
            openFolder.dismissRenameDialog();
            dragLayer.removeView(openFolder);
            openFolder = null;
            bindItems();
        }
    }


    public IconCache getIconCache() {
        return iconCache;
    }

    /** Hands the model's apps to the drawer, with the most launched ones as its predicted row. */
    void bindAllApps() {
        AllAppsPagedView pager = (AllAppsPagedView) appsView.getContent();
        pager.setApps(model.getAllApps());
        pager.setPredictedApps(callbacks.getPredictedApps());
        appsView.refreshApps();
    }

    public void onClickAllAppsButton(View v) {
        showAppsView(true, true, true);
    }

    public void setAppsHideButton(View v) {
        appsHideButton = v;
    }

    public boolean isAllAppsOpen() {
        return appsView.getVisibility() == View.VISIBLE || appsHideView.getVisibility() == View.VISIBLE;
    }

    /** The drawer's background lies over the wallpaper: the home screen's pages, button and hotseat give way while it is open. */
    private void setHomeShown(boolean shown) {
        int visibility = shown ? View.VISIBLE : View.INVISIBLE;
        workspace.setVisibility(visibility);
        hotseat.setVisibility(visibility);
        findViewById(R.id.all_apps_button).setVisibility(visibility);
    }

    /** Opens the drawer, or the hidden-apps screen when its button was pressed. */
    public void showAppsView(boolean animated, boolean resetListToTop, boolean updatePredictedApps) {
        setHomeShown(false);
        if (appsHideButton != null) {
            ((PagedView) appsHideView.getContent()).setApps(model.loadApps(true));
            appsHideView.setVisibility(View.VISIBLE);
            appsHideView.onShowStart(this, false, false);
            appsHideView.onShowEnd(this, false, false);
            return;
        }
        if (updatePredictedApps) {
            bindAllApps();
        }
        if (resetListToTop) {
            appsView.resetPages();
        }
        appsView.setVisibility(View.VISIBLE);
        appsView.onShowStart(this, false, false);
        appsView.onShowEnd(this, false, false);
        appsView.getContent().requestFocus();
    }

    /** Back to the workspace; leaving the hidden-apps screen takes hidden apps off the home screen and brings shown ones back. */
    public void closeAppsView() {
        setHomeShown(true);
        if (appsHideView.getVisibility() == View.VISIBLE) {
            appsHideView.setVisibility(View.GONE);
            appsHideView.onHideEnd(this, false, true);
            setAppsHideButton(null);
            model.removeHiddenApps();
            model.load();
            bindItems();
            bindAllApps();
        } else if (appsView.getVisibility() == View.VISIBLE) {
            appsView.setVisibility(View.GONE);
            appsView.onHideEnd(this, false, true);
        }
    }

    /** Back closes an open menu, the zero screen, an open folder, the drawer, or edit mode's list, then edit mode. */
    @Override
    public void onBackPressed() {
        if (callbacks.handleBackPressed()) {
            return;
        } else if (isCustomScreenShowing()) {
            hideCustomScreen();
        } else if (openFolder != null) {
            closeFolder();
        } else if (isAllAppsOpen()) {
            closeAppsView();
        } else if (editMode) {
            if (editModeLayer.switchToOverview(true)) {
                exitEditMode(true);
            }
        } else {
            super.onBackPressed();
        }
    }

    /** Shows the items of the model: the pages, the hotseat, the icons where their items stand. */
    void bindItems() {
        releaseCustomWidgets();
        workspace.removeAllViews();
        hotseat.removeAllViews();
        LongSparseArray<CellLayout> pages = new LongSparseArray<>();
        for (long screen : model.screenIds) {
            pages.put(screen, workspace.addPage(LauncherConstants.getCellCountX(), LauncherConstants.getCellCountY()));
        }
        ArrayList<ItemInfo> hotseatItems = new ArrayList<>();
        for (ItemInfo item : model.items) {
            if (item.container == ItemInfo.CONTAINER_HOTSEAT) {
                hotseatItems.add(item);
            } else if (item.container == ItemInfo.CONTAINER_DESKTOP && pages.get(item.screen) != null) {
                pages.get(item.screen).addView(item.itemType == 4 || item.itemType == 5 ? createWidget((ShortcutInfo) item)
                        : createIcon(item, pages.get(item.screen)),
                        new CellLayout.LayoutParams(item.cellX, item.cellY, item.spanX, item.spanY));
            }
        }
        Collections.sort(hotseatItems, new Comparator<ItemInfo>() {
            @Override
            public int compare(ItemInfo a, ItemInfo b) {
                return Integer.compare(a.cellX, b.cellX);
            }
        });
        for (ItemInfo item : hotseatItems) {
            hotseat.addView(createIcon(item, hotseat),
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
    }

    View createIcon(ItemInfo item, android.view.ViewGroup parent) {
        if (item instanceof ShortcutInfo && item.itemType == 2) {
            // A folder: its icon previews its apps, which are in its contents.
            return FolderOriginIcon.create(R.layout.folder_icon, this, parent, item, new IconRenderer(this));
        }
        BubbleTextView icon = (BubbleTextView) getLayoutInflater().inflate(R.layout.app_icon, parent, false);
        icon.applyShortcut(item, iconCache);
        icon.setOnClickListener(this);
        icon.setOnLongClickListener(this);
        icon.setOnTouchListener(callbacks.getPopMenu());
        return icon;
    }

    /** Shows edit mode (state null: its button row) over the workspace shown as overview pages. */
    public void enterEditMode(boolean animated, EditModeLayer.EditState state) {
        closeFolder();
        editModeLayer.setVisibility(View.VISIBLE);
        editModeLayer.enterState(state);
        editMode = true;
        scaleWorkspace(0.8f, animated);
    }

    public void exitEditMode(boolean animated) {
        editModeLayer.resetEditMode();
        editModeLayer.setVisibility(View.GONE);
        editMode = false;
        scaleWorkspace(1f, animated);
    }

    public boolean isInEditMode() {
        return editMode;
    }

    private void scaleWorkspace(float scale, boolean animated) {
        workspace.setPivotX(workspace.getWidth() / 2f);
        workspace.setPivotY(0);
        if (!animated) {
            workspace.setScaleX(scale);
            workspace.setScaleY(scale);
            return;
        }
        workspace.setSwitchingState(true);
        workspace.animate().scaleX(scale).scaleY(scale).setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                workspace.setSwitchingState(false);
            }
        }).start();
    }

    /** Edit mode's buttons look pressed while touched. */
    public View.OnTouchListener getButtonTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                int action = event.getActionMasked();
                v.setAlpha(action == android.view.MotionEvent.ACTION_DOWN ? 0.5f : action == android.view.MotionEvent.ACTION_MOVE ? v.getAlpha() : 1f);
                return false;
            }
        };
    }

    public boolean isSafeModeEnabled() {
        return getPackageManager().isSafeMode();
    }

    /** Opens the launcher's own settings screen (the app's preferences activity). */
    public void startLauncherSettings() {
        try {
            startActivity(new Intent(Intent.ACTION_APPLICATION_PREFERENCES).setPackage(getPackageName()));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /** The drawer takes the background edit mode's dialog stored. */
    public void applyAppDrawerBackground() {
        appsView.applyTheme();
    }

    public LauncherAppWidgetHost getAppWidgetHost() {
        return appWidgetHost;
    }

    /**
     * Places the item (spanX by spanY cells) in the first free area of the page shown, saves it
     * and shows it; says so and returns false when the page has no such room.
     */
    public boolean addToWorkspace(ShortcutInfo item) {
        CellLayout page = workspace.getPage(workspace.getCurrentPage());
        for (int y = 0; page != null && y + item.spanY <= page.getCountY(); y++) {
            for (int x = 0; x + item.spanX <= page.getCountX(); x++) {
                boolean free = true;
                for (int i = x; i < x + item.spanX; i++) {
                    for (int j = y; j < y + item.spanY; j++) {
                        free &= page.getChildAt(i, j) == null;
                    }
                }
                if (free) {
                    item.container = ItemInfo.CONTAINER_DESKTOP;
                    item.screen = model.screenIds.get(workspace.getCurrentPage());
                    item.cellX = x;
                    item.cellY = y;
                    model.addItem(item);
                    int current = workspace.getCurrentPage();
                    bindItems();
                    workspace.setCurrentPage(current);
                    return true;
                }
            }
        }
        Toast.makeText(this, com.android.launcher3.R.string.out_of_space, Toast.LENGTH_SHORT).show();
        return false;
    }

    /** The view of a widget item: an app's widget (itemType 4) or one of the launcher's own (5). */
    View createWidget(ShortcutInfo item) {
        Intent intent;
        try {
            intent = Intent.parseUri(item.intent, 0);
        } catch (java.net.URISyntaxException e) {
            return new View(this);
        }
        if (item.itemType == 4) {
            int id = intent.getIntExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            return appWidgetHost.createView(this, id,
                    android.appwidget.AppWidgetManager.getInstance(this).getAppWidgetInfo(id));
        }
        BaseCustomWidget widget = WidgetsRecyclerView.getCustomWidget(intent.getComponent());
        if (widget == null) {
            return new View(this);
        }
        View view = getLayoutInflater().inflate(widget.getWidgetLayout(), workspace, false);
        view.setTag(com.android.launcher3.R.id.widget_container, item.id);
        widget.onFinishInflate(this, view);
        customWidgetViews.put(view, widget);
        view.setTag(item);
        return view;
    }

    private void releaseCustomWidgets() {
        for (java.util.Map.Entry<View, BaseCustomWidget> e : customWidgetViews.entrySet()) {
            e.getValue().removeCustomWidgetView(e.getKey());
        }
        customWidgetViews.clear();
    }

    /**
     * An image picked from edit mode's wallpaper list is cropped to the screen and set; a shortcut
     * made by an app from the widget list goes to a free cell, as does an app widget once the user
     * lets the launcher bind it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == WallpaperRecycleView.REQUEST_PICK_WALLPAPER && resultCode == RESULT_OK && data != null) {
            android.util.DisplayMetrics dm = getResources().getDisplayMetrics();
            startActivity(WallpaperCropUtils.createCropIntent(this, data.getData(), dm.widthPixels, dm.heightPixels,
                    WallpaperCropUtils.createCropImageUri()));
        } else if (requestCode == WidgetsRecyclerView.REQUEST_CREATE_SHORTCUT && resultCode == RESULT_OK && data != null) {
            ShortcutInfo shortcut = com.valvavio.launcher.model.InstallShortcutReceiver.createShortcutInfo(this, data);
            if (shortcut != null) {
                addToWorkspace(shortcut);
            }
        } else if (requestCode == WidgetsRecyclerView.REQUEST_BIND_APPWIDGET && data != null
                && WidgetsRecyclerView.pendingWidget != null) {
            if (resultCode != RESULT_OK || !addToWorkspace(WidgetsRecyclerView.pendingWidget)) {
                getAppWidgetHost().deleteAppWidgetId(data.getIntExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
            }
            WidgetsRecyclerView.pendingWidget = null;
        }
    }

    /** A long press on an icon drags it. */
    @Override
    public boolean onLongClick(View v) {
        if (!(v.getTag() instanceof ItemInfo) || dragController.isDragging()) {
            return false;
        }
        workspace.startDrag(v);
        closeFolder();
        return true;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof HiddenAppItem && appsHideView.getVisibility() == View.VISIBLE) {
            // The hidden-apps screen: a tap hides the app, or shows it again.
            HiddenAppItem app = (HiddenAppItem) tag;
            HiddenAppsStore.setHidden(app.component, app.user, !HiddenAppsStore.isHidden(app.component, app.user));
            ((BubbleTextView) v).bind(app);
        } else if (tag instanceof AppItemInfo) {
            try {
                AppItemInfo app = (AppItemInfo) tag;
                if (app.user == null || app.user.equals(IconRequest.current())) {
                    startActivity(app.getIntent());
                } else {
                    ((LauncherApps) getSystemService(LAUNCHER_APPS_SERVICE)).startMainActivity(
                            app.getComponent(), app.user.getUserHandle(), null, null);
                }
                model.getUsageTracker().recordLaunch(this, app.getComponent());
            } catch (ActivityNotFoundException | SecurityException e) {
                Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            }
        } else if (tag instanceof ShortcutInfo && ((ShortcutInfo) tag).itemType == 2) {
            openFolder(v);
        } else if (tag instanceof ShortcutInfo && ((ShortcutInfo) tag).itemType == 1) {
            try {
                startActivity(Intent.parseUri(((ShortcutInfo) tag).intent, 0));
            } catch (java.net.URISyntaxException | ActivityNotFoundException | SecurityException e) {
                Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** A plug-in widget's view leaves the home screen and the database (its widget lets the view go itself). */
    @Override
    public void removeAdWidgetFromDestop(View view) {
        customWidgetViews.remove(view);
        if (view.getTag() instanceof ItemInfo) {
            model.deleteItem((ItemInfo) view.getTag());
        }
        if (view.getParent() != null) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** A shortcut with the same intent is on the home screen. */
    @Override
    public boolean isShortcutExists(ShortcutInfo info) {
        for (ItemInfo item : model.items) {
            if (item.itemType == 1 && item instanceof ShortcutInfo && info != null
                    && ((ShortcutInfo) item).intent.equals(info.intent)) {
                return true;
            }
        }
        return false;
    }

    /** Plug-in widgets and shortcuts the ad config shows: each in the first free area of the page shown. */
    @Override
    public void addAdWidgetOrShortcutToDestop(ArrayList<ItemInfo> items) {
        for (ItemInfo item : items) {
            addToWorkspace((ShortcutInfo) item);
        }
    }

    /** The home screen's shortcuts with the intents of these leave it and the database. */
    @Override
    public void removeShortcutFromDestop(ArrayList<ShortcutInfo> shortcutInfos) {
        for (ShortcutInfo info : shortcutInfos) {
            for (ItemInfo item : new ArrayList<>(model.items)) {
                if (item.itemType == 1 && item instanceof ShortcutInfo && ((ShortcutInfo) item).intent.equals(info.intent)) {
                    model.deleteItem(item);
                }
            }
        }
        bindItems();
    }

    /** A plug-in's screen, started by the launcher for the plug-in. */
    @Override
    public void startActivityByLauncher(Intent intent) {
        startActivity(intent);
    }

    /** Edit mode's widget list reads the plug-ins' widgets and shortcuts again. */
    @Override
    public void updateWidgetList() {
        editModeLayer.updateWidgetList();
    }
}
