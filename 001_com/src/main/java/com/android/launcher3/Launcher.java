package com.android.launcher3;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LauncherApps;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valvavio.launcher.R;
import com.valvavio.launcher.model.AppItemInfo;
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
public class Launcher extends Activity implements View.OnClickListener, View.OnLongClickListener {

    private DragLayer dragLayer;
    private DragController dragController;
    private Workspace workspace;
    private Hotseat hotseat;
    private IconCache iconCache;
    private DeviceProfile deviceProfile;
    private Folder openFolder;
    private LauncherProvider model;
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
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        deviceProfile = new DeviceProfile(this);
        model.load();
        bindItems();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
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

    /** Back closes an open folder. */
    @Override
    public void onBackPressed() {
        if (openFolder != null) {
            closeFolder();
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
        if (tag instanceof AppItemInfo) {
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
