package com.valvavio.launcher.model;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.util.Log;
import android.util.LongSparseArray;

import com.valvavio.launcher.model.external.ItemList;
import com.valvavio.launcher.model.render.AppProvider;
import com.valvavio.launcher.model.render.IconRequest;
import com.valvavio.launcher.model.render.LauncherItem;
import com.valvavio.launcher.model.render.UserCompat;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher's database: the single-layer workspace's items (favoritesSingle) and screens
 * (workspaceScreensSingle). Loading it first places the apps that are not yet on the workspace.
 */
public class LauncherProvider extends SQLiteOpenHelper {

    private static final String TAG = "LauncherProvider";
    static final String DATABASE = "launcher.db";

    /** What the workspace fill writes through. */
    public interface DatabaseCallback {
        /** Inserts all rows in one transaction; returns how many, or 0 on a failure. */
        int insert(SQLiteDatabase db, String table, List<ContentValues> rows);

        long generateId(boolean advance);
    }

    private final Context context;
    private long maxId = -1;

    public final ItemList<ItemInfo> items = new ItemList<>();
    public final ArrayList<Long> screenIds = new ArrayList<>();
    private final AppUsageTracker usageTracker;
    /** Told of the drawer's apps once the drawer has bound them. */
    private com.android.launcher3.LauncherCallbacks callbacks;

    private final DatabaseCallback callback = new DatabaseCallback() {
        @Override
        public int insert(SQLiteDatabase database, String table, List<ContentValues> rows) {
            database.beginTransaction();
            try {
                for (ContentValues row : rows) {
                    if (database.insert(table, null, row) < 0) {
                        return 0;
                    }
                }
                database.setTransactionSuccessful();
                return rows.size();
            } finally {
                database.endTransaction();
            }
        }

        @Override
        public long generateId(boolean advance) {
            return advance ? ++maxId : maxId + 1;
        }
    };

    public LauncherProvider(Context context) {
        super(context, DATABASE, null, 2);
        this.context = context;
        usageTracker = new AppUsageTracker(new Handler(context.getMainLooper()));
    }

    public AppUsageTracker getUsageTracker() {
        return usageTracker;
    }

    /** The drawer's apps: every launchable app of every profile that is not hidden. */
    public ArrayList<HiddenAppItem> getAllApps() {
        return loadApps(false);
    }

    /** Every launchable app of every profile; the hidden ones only when asked for. */
    public ArrayList<HiddenAppItem> loadApps(boolean withHidden) {
        ArrayList<HiddenAppItem> apps = new ArrayList<>();
        for (IconRequest user : UserCompat.create(context).getUserProfiles()) {
            for (LauncherItem item : AppProvider.getInstance(context).getItems(null, user)) {
                if (!com.valvavio.launcher.model.external.ExternalConfig.isComponentHidden(item.getComponent())
                        && (withHidden || !HiddenAppsStore.isHidden(item.getComponent(), user))) {
                    HiddenAppItem app = new HiddenAppItem(context, item, user, null);
                    app.order = firstInstallTime(item.getComponent().getPackageName());
                    apps.add(app);
                }
            }
        }
        return apps;
    }

    private long firstInstallTime(String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).firstInstallTime;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public void setCallbacks(com.android.launcher3.LauncherCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /** The drawer has bound and sorted its apps: the launcher's callbacks get them too. */
    public void notifyAppsUpdated() {
        if (callbacks != null) {
            callbacks.bindAllApplications(getAllApps());
        }
    }

    /** Takes the apps that are hidden off the workspace and out of its folders. */
    public void removeHiddenApps() {
        SQLiteDatabase db = getWritableDatabase();
        for (ItemInfo item : items) {
            ComponentName component = item.getComponentName();
            if (component != null && HiddenAppsStore.isHidden(component, item.user)) {
                db.delete("favoritesSingle", "_id = ?", new String[]{String.valueOf(item.id)});
            }
        }
    }

    /** The apps launched, most launched first. */
    public ArrayList<HiddenAppItem> getRecentApps() {
        ArrayList<HiddenAppItem> all = getAllApps();
        ArrayList<HiddenAppItem> recent = new ArrayList<>();
        for (AppUsageTracker.UsageRecord record : usageTracker.getRecords(context)) {
            HiddenAppItem app = AppUtils.findApp(all, record.component);
            if (app != null) {
                recent.add(app);
            }
        }
        return recent;
    }

    /** The workspace's shortcuts to the component. */
    public ArrayList<ShortcutItem> getShortcutsFor(ComponentName component) {
        ArrayList<ShortcutItem> shortcuts = new ArrayList<>();
        for (ItemInfo item : items) {
            if (item instanceof AppItemInfo && component.equals(item.getComponentName())) {
                ShortcutItem shortcut = new ShortcutItem();
                shortcut.title = item.title;
                shortcut.component = component;
                shortcut.intent = ((AppItemInfo) item).intent;
                shortcuts.add(shortcut);
            }
        }
        return shortcuts;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE favoritesSingle (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT,"
                + " container INTEGER, screen INTEGER, cellX INTEGER, cellY INTEGER, spanX INTEGER,"
                + " spanY INTEGER, itemType INTEGER, profileId INTEGER DEFAULT 0, icon BLOB)");
        db.execSQL("CREATE TABLE workspaceScreensSingle (_id INTEGER PRIMARY KEY, screenRank INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            // A shortcut's own icon, as the app that made it gave it.
            db.execSQL("ALTER TABLE favoritesSingle ADD COLUMN icon BLOB");
        }
    }

    /** Reads the workspace, fills in the apps missing from it, and reads it again if it changed. */
    public void load() {
        SQLiteDatabase db = getWritableDatabase();
        read(db);
        ItemList<ShortcutInfo> shortcuts = new ItemList<>();
        for (ItemInfo item : items) {
            if (item instanceof ShortcutInfo) {
                shortcuts.add((ShortcutInfo) item);
            }
        }
        SingleWorkspaceAutoComplete fill = new SingleWorkspaceAutoComplete(context, items,
                shortcuts, screenIds, new IconRenderer(context));
        fill.setCallback(callback);
        if (fill.autoComplete(db, new ArrayList<ItemInfo>(), new ArrayList<Long>()) > 0) {
            read(db);
        }
        // The fill has used the category list; later lookups read it from the archive.
        CategoryManager.getInstance().rebuildCategoryFile();
        if (addOtherProfiles(db, fill.unhandledItems) > 0) {
            read(db);
        }
    }

    /**
     * The apps of the other user profiles, which the fill leaves to its caller, go after the
     * workspace's items, each in a free cell; an app already there for its user is left alone.
     */
    private int addOtherProfiles(SQLiteDatabase db, List<LauncherItem> apps) {
        List<LauncherItem> missing = new ArrayList<>();
        for (LauncherItem app : apps) {
            boolean placed = false;
            for (ItemInfo item : items) {
                placed |= app.getComponent().equals(item.getComponentName()) && app.getUser().equals(item.user);
            }
            if (!placed) {
                missing.add(app);
            }
        }
        if (missing.isEmpty()) {
            return 0;
        }
        ArrayList<Long> addedScreens = new ArrayList<>();
        List<PositionFinder.Position> positions = PositionFinder.findPositions(
                PositionFinder.groupByScreen(items), screenIds, addedScreens, missing.size(), false);
        List<ContentValues> screens = new ArrayList<>();
        for (int i = 0; i < addedScreens.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("_id", addedScreens.get(i));
            values.put("screenRank", screenIds.size() + i);
            screens.add(values);
        }
        UserCompat users = UserCompat.create(context);
        List<ContentValues> rows = new ArrayList<>();
        for (int i = 0; i < missing.size(); i++) {
            LauncherItem app = missing.get(i);
            PositionFinder.Position pos = positions.get(i);
            ContentValues values = new ContentValues();
            values.put("_id", callback.generateId(true));
            values.put("title", app.getLabel().toString());
            values.put("intent", new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(app.getComponent()).toUri(0));
            values.put("container", pos.container);
            values.put("screen", pos.screen);
            values.put("cellX", pos.cellX);
            values.put("cellY", pos.cellY);
            values.put("spanX", 1);
            values.put("spanY", 1);
            values.put("itemType", 0);
            values.put("profileId", users.getSerialNumber(app.getUser()));
            rows.add(values);
        }
        if (!screens.isEmpty() && callback.insert(db, "workspaceScreensSingle", screens) == 0) {
            return 0;
        }
        return callback.insert(db, "favoritesSingle", rows);
    }

    /**
     * Drops the items of the package whose activities it no longer has (all of them when it was
     * removed), then places what it has that is missing: what a package broadcast asks for.
     */
    public void updatePackage(String pkg) {
        SQLiteDatabase db = getWritableDatabase();
        AppProvider apps = AppProvider.getInstance(context);
        for (IconRequest user : UserCompat.create(context).getUserProfiles()) {
            List<ComponentName> left = new ArrayList<>();
            for (LauncherItem app : apps.getItems(pkg, user)) {
                left.add(app.getComponent());
            }
            for (ItemInfo item : items) {
                ComponentName component = item.getComponentName();
                if (component != null && component.getPackageName().equals(pkg)
                        && user.equals(item.user) && !left.contains(component)) {
                    db.delete("favoritesSingle", "_id = ?", new String[]{String.valueOf(item.id)});
                }
            }
        }
        load();
    }

    /** A new empty folder in the cell where the item at stands. */
    public ShortcutInfo addFolder(CharSequence title, ItemInfo at) {
        ShortcutInfo folder = new ShortcutInfo();
        folder.id = callback.generateId(true);
        folder.itemType = 2;
        folder.title = title;
        folder.container = at.container;
        folder.screen = at.screen;
        folder.cellX = at.cellX;
        folder.cellY = at.cellY;
        ContentValues values = new ContentValues();
        values.put("_id", folder.id);
        values.put("itemType", folder.itemType);
        values.put("spanX", 1);
        values.put("spanY", 1);
        getWritableDatabase().insert("favoritesSingle", null, values);
        updateItem(folder);
        items.add(folder);
        return folder;
    }

    /** Saves a new item (a widget or a shortcut) where it stands, with its intent and size. */
    public void addItem(ShortcutInfo item) {
        item.id = callback.generateId(true);
        ContentValues values = new ContentValues();
        values.put("_id", item.id);
        values.put("intent", item.intent);
        values.put("itemType", item.itemType);
        values.put("spanX", item.spanX);
        values.put("spanY", item.spanY);
        if (item.icon != null) {
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            item.icon.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
            values.put("icon", png.toByteArray());
        }
        getWritableDatabase().insert("favoritesSingle", null, values);
        updateItem(item);
        items.add(item);
    }

    /**
     * Puts the item in the container (the desktop, the hotseat or a folder's id) at screen and
     * cell: out of the folder it was in, into the folder it goes to, and so in the database.
     */
    public void moveItem(ItemInfo item, long container, long screen, int cellX, int cellY) {
        for (ItemInfo folder : items) {
            if (folder instanceof ShortcutInfo) {
                ((ShortcutInfo) folder).contents.remove(item);
                if (folder.id == container) {
                    ((ShortcutInfo) folder).contents.add(item);
                }
            }
        }
        item.container = container;
        item.screen = screen;
        item.cellX = cellX;
        item.cellY = cellY;
        updateItem(item);
    }

    /** Takes the item off the home screen and out of its folder, and out of the database. */
    public void deleteItem(ItemInfo item) {
        for (ItemInfo folder : items) {
            if (folder instanceof ShortcutInfo) {
                ((ShortcutInfo) folder).contents.remove(item);
            }
        }
        items.remove(item);
        getWritableDatabase().delete("favoritesSingle", "_id = ?", new String[]{String.valueOf(item.id)});
    }

    /** Writes where the item stands and its title (not another profile's, badged when read). */
    public void updateItem(ItemInfo item) {
        ContentValues values = new ContentValues();
        if (item.user == null || IconRequest.current().equals(item.user)) {
            values.put("title", item.title == null ? null : item.title.toString());
        }
        values.put("container", item.container);
        values.put("screen", item.screen);
        values.put("cellX", item.cellX);
        values.put("cellY", item.cellY);
        getWritableDatabase().update("favoritesSingle", values, "_id = ?", new String[]{String.valueOf(item.id)});
    }

    private void read(SQLiteDatabase db) {
        items.clear();
        screenIds.clear();
        UserCompat users = UserCompat.create(context);
        try (Cursor c = db.rawQuery("SELECT _id FROM workspaceScreensSingle ORDER BY screenRank", null)) {
            while (c.moveToNext()) {
                screenIds.add(c.getLong(0));
            }
        }
        try (Cursor c = db.rawQuery("SELECT _id, title, intent, container, screen, cellX, cellY,"
                + " spanX, spanY, itemType, profileId, icon FROM favoritesSingle", null)) {
            while (c.moveToNext()) {
                ItemInfo item;
                if (c.getInt(9) == 0) {
                    AppItemInfo app = new AppItemInfo();
                    try {
                        app.intent = Intent.parseUri(c.getString(2), 0);
                    } catch (URISyntaxException e) {
                        Log.e(TAG, "Bad intent of item " + c.getLong(0), e);
                        continue;
                    }
                    app.component = app.intent.getComponent();
                    item = app;
                } else {
                    ShortcutInfo shortcut = new ShortcutInfo();
                    shortcut.intent = c.getString(2);
                    if (!c.isNull(11)) {
                        shortcut.icon = android.graphics.BitmapFactory.decodeByteArray(c.getBlob(11), 0, c.getBlob(11).length);
                    }
                    item = shortcut;
                }
                item.id = c.getLong(0);
                item.itemType = c.getInt(9);
                item.title = c.getString(1);
                item.container = c.getLong(3);
                item.screen = c.getLong(4);
                item.cellX = c.getInt(5);
                item.cellY = c.getInt(6);
                item.spanX = c.getInt(7);
                item.spanY = c.getInt(8);
                item.user = users.getUserForSerial(c.getLong(10));
                if (!IconRequest.current().equals(item.user)) {
                    item.title = users.getBadgedLabel(item.title, item.user);
                }
                maxId = Math.max(maxId, item.id);
                items.add(item);
            }
        }
        // An item whose container is a folder's id is one of that folder's apps.
        LongSparseArray<ShortcutInfo> folders = new LongSparseArray<>();
        for (ItemInfo item : items) {
            if (item instanceof ShortcutInfo) {
                folders.put(item.id, (ShortcutInfo) item);
            }
        }
        for (ItemInfo item : items) {
            ShortcutInfo folder = folders.get(item.container);
            if (folder != null) {
                folder.contents.add(item);
            }
        }
    }
}
