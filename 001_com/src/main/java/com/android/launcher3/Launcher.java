package com.android.launcher3;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LauncherApps;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valvavio.launcher.R;
import com.android.launcher3.allapps.SearchController;
import com.android.launcher3.firebase.PromotionManager;
import com.valvavio.launcher.model.AppItemInfo;
import com.valvavio.launcher.model.AppUsageTracker;
import com.valvavio.launcher.model.HiddenAppItem;
import com.valvavio.launcher.model.HiddenAppsStore;
import com.valvavio.launcher.model.IconRenderer;
import com.valvavio.launcher.model.ItemInfo;
import com.valvavio.launcher.model.LauncherProvider;
import com.valvavio.launcher.model.ShortcutInfo;
import com.valvavio.launcher.model.external.ComponentKey;
import com.valvavio.launcher.model.render.IconRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The HOME activity: the workspace's pages and the hotseat, filled from the launcher's database.
 * A tap on an app starts it.
 */
public class Launcher extends Activity implements View.OnClickListener, View.OnLongClickListener {

    private DragLayer dragLayer;
    private DragController dragController;
    private Workspace workspace;
    private Hotseat hotseat;
    private IconCache iconCache;
    private DeviceProfile deviceProfile;
    private Folder openFolder;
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
        model = new LauncherProvider(this);
        model.load();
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
        // Until edit mode has its hide-apps button, a long press on this one stands for it.
        allAppsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setAppsHideButton(v);
                showAppsView(true, false, false);
                return true;
            }
        });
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
        promotionManager.checkPromotion();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        promotionManager.handleNotificationIntent(intent);
    }

    @Override
    protected void onDestroy() {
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

    /** Opens the folder of the icon over the workspace. */
    void openFolder(View icon) {
        closeFolder();
        openFolder = Folder.create(this);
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
        ArrayList<ComponentKey> predicted = new ArrayList<>();
        for (AppUsageTracker.UsageRecord record : model.getUsageTracker().getRecords(this)) {
            predicted.add(new ComponentKey(record.component, IconRequest.current()));
        }
        pager.setPredictedApps(predicted);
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

    /** Opens the drawer, or the hidden-apps screen when its button was pressed. */
    public void showAppsView(boolean animated, boolean resetListToTop, boolean updatePredictedApps) {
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

    /** Back closes an open folder, or the drawer. */
    @Override
    public void onBackPressed() {
        if (openFolder != null) {
            closeFolder();
        } else if (isAllAppsOpen()) {
            closeAppsView();
        } else {
            super.onBackPressed();
        }
    }

    /** Shows the items of the model: the pages, the hotseat, the icons where their items stand. */
    void bindItems() {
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
                pages.get(item.screen).addView(createIcon(item, pages.get(item.screen)),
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
        if (item instanceof ShortcutInfo) {
            // A folder: its icon previews its apps, which are in its contents.
            return FolderOriginIcon.create(R.layout.folder_icon, this, parent, item, new IconRenderer(this));
        }
        BubbleTextView icon = (BubbleTextView) getLayoutInflater().inflate(R.layout.app_icon, parent, false);
        icon.applyShortcut(item, iconCache);
        icon.setOnClickListener(this);
        icon.setOnLongClickListener(this);
        return icon;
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
        }
    }
}
