/*
 * Places installed apps that are not yet on the single-layer workspace into free cells and writes
 * them as database rows. autoComplete gathers the launcher items of every user profile and drops
 * hidden items. It moves items of non-default users into unhandledItems and skips apps already
 * present in the workspace items. findBlankPositions then gives each remaining app a cell, either
 * directly or through a category folder. New screen rows are inserted before item rows, both
 * through the DatabaseCallback, so setCallback must be called before autoComplete or the run fails
 * with -1.
 */
package com.valvavio.launcher.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.LongSparseArray;

import com.valvavio.launcher.model.external.ExternalConfig;
import com.valvavio.launcher.model.external.ItemList;
import com.valvavio.launcher.model.render.AppProvider;
import com.valvavio.launcher.model.render.IconRequest;
import com.valvavio.launcher.model.render.LauncherItem;
import com.valvavio.launcher.model.render.UserCompat;
import com.valvavio.launcher.model.sort.AppComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Places installed apps that are not yet on the single-layer workspace into free cells
 * and writes them to the database.
 */
public class SingleWorkspaceAutoComplete {

    private static final String TAG = "AutoComplete";

    protected final Context context;
    protected final AppProvider appProvider;
    protected final UserCompat profileManager;
    protected final IconRenderer workspaceLoader;

    /**
     * Maps the intent string of each existing shortcut to its id. findBlankPositions also stores
     * every category folder id it generates here, so a later run on the same instance reuses that
     * folder instead of creating another.
     */
    protected final HashMap<String, Long> intentIds;
    /**
     * Existing screen ids handed to PositionFinder; its size before placement is the rank offset
     * for newly added screens.
     */
    protected final ArrayList<Long> screenIds;
    /**
     * Supplies new row ids and performs the batch inserts; autoComplete refuses to run while this
     * is null.
     */
    protected LauncherProvider.DatabaseCallback callback;

    /**
     * Current workspace items, used both to detect apps already placed and, grouped by screen, to
     * know which cells are occupied.
     */
    protected final ItemList<ItemInfo> items;
    protected final ItemList<ShortcutInfo> shortcuts;

    /**
     * Raw result of the last load; cleared once the filtered list has been built.
     */
    protected List<LauncherItem> pendingItems;
    /**
     * Launcher items of non-default users that this class does not place; never cleared here, so
     * entries accumulate across runs.
     */
    public List<LauncherItem> unhandledItems;

    /**
     * Used both as the preferences file name and as the boolean key inside it.
     */
    private final String firstRunKey = "isSingleLayerFirstRun";
    private SharedPreferences prefs;

    protected SingleWorkspaceAutoComplete(Context context, ItemList<ItemInfo> items,
                                          ItemList<ShortcutInfo> shortcuts, ArrayList<Long> screenIds,
                                          IconRenderer loader) {
        this.context = context;
        this.appProvider=AppProvider.getInstance(context);
        this.profileManager = UserCompat.create(context);
        this.workspaceLoader = loader;

        this.items = items.clone();
        this.shortcuts = shortcuts.clone();

        // Built from the shortcuts argument, so folder ids resolve to existing rows before any new
        // id is generated.
        this.intentIds = mapIntentIds(shortcuts);
        this.screenIds = new ArrayList<>(screenIds);
        unhandledItems =  new ArrayList<>();

        prefs = this.context.getSharedPreferences(firstRunKey, Context.MODE_PRIVATE);
    }

    public void setCallback(LauncherProvider.DatabaseCallback callback) {
        this.callback = callback;
    }

    /**
     * Clears and then fills addedItems with in-memory copies of the written rows, and addedScreens
     * with screens PositionFinder appended. Returns -1 when there is no callback or an insert
     * reports zero rows, 0 when nothing is pending, else the number of item rows written.
     */
    int autoComplete(SQLiteDatabase database, ArrayList<ItemInfo> addedItems,
                     ArrayList<Long> addedScreens) {
        int err = 0;
        addedItems.clear();
        addedScreens.clear();
        if (callback == null) {
            Log.e(TAG, "Auto complete running with no callback!");
            err = -1;
        } else {
            pendingItems = loadUnplacedItems();

            if (pendingItems != null && !pendingItems.isEmpty()) {
                List<LauncherItem> pendingItemsList = new ArrayList<LauncherItem>();

                //Filter hidden apps.
                for (LauncherItem info : pendingItems) {
                    if (ExternalConfig.isComponentHidden(info.getComponent())) {
                        continue;
                    }
                    if (HiddenAppsStore.isHidden(info.getComponent(), info.getUser())) {
                        continue;
                    }

                    // A null user passes this check and is treated as the default user.
                    if (info.getUser() != null && !info.getUser().equals(IconRequest.getDefault())) {
                        unhandledItems.add(info);
                        continue;
                    }

                    // Linear scan of all workspace items for each candidate; a match needs an
                    // AppItemInfo with the same component and user.
                    boolean isFavorite = false;
                    for (ItemInfo item:items) {
                        if(item instanceof AppItemInfo) {
                            if (info.getComponent().equals(((AppItemInfo) item).getComponent())
                                    && info.getUser().equals(item.user)) {
                                isFavorite = true;
                                break;
                            }
                        }
                    }
                    if(!isFavorite){
                        pendingItemsList.add(info);
                    }
                }

                // Off by default; otherwise provider order is kept, and since cells are handed out
                // in list order it decides which app lands first.
                if (ExternalConfig.getBoolean("config_apps_sort_on_desktop_in_single_workspace",false)) {
                    Log.d(TAG, "config_apps_sort_on_desktop_in_single_workspace");
                    Collections.sort(pendingItemsList, new AppComparator(context));
                }

                pendingItems.clear();
                HashMap<String, Long> newIntentIds = new HashMap<>();
                LongSparseArray<ArrayList<ItemInfo>> addedItemsMap = PositionFinder
                        .groupByScreen(items);

                // Read before placement because findBlankPositions may append new screens.
                // Example: 3 existing screens plus 2 added gives the new ones screenRank 3 and 4.
                int prevScreensCount = screenIds.size();
                HashMap<Object, PositionFinder.Position> findPositions = findBlankPositions(pendingItemsList,
                        addedItemsMap, intentIds, addedScreens, newIntentIds, false);
                List<ContentValues> screenValues = buildScreenValues(addedScreens,
                        prevScreensCount);
                // Screens go in first; if that insert fails no item rows are written, so items
                // never point at screens that were not stored.
                if (!screenValues.isEmpty()
                        && callback.insert(database, "workspaceScreensSingle", screenValues) == 0) {
                    Log.e(TAG, "Insert new screen into database FAIL!");
                    err = -1;
                } else {
                    // Batch insert add items to database.
                    List<ContentValues> itemValues = buildItemValues(findPositions, newIntentIds,
                            addedItems);

                    if (!itemValues.isEmpty()
                            && callback.insert(database, "favoritesSingle", itemValues) == 0) {
                        Log.e(TAG, "Insert items into database FAIL!");
                        err = -1;
                    } else {
                        // Counts folder rows as well as app rows.
                        err = itemValues.size();
                    }
                }
            }
        }
        return err;
    }

    private List<ContentValues> buildScreenValues(ArrayList<Long> addedScreens,
                                                  int prevScreensCount) {
        List<ContentValues> screenValues = new ArrayList<ContentValues>();
        for (int i = 0; i < addedScreens.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("_id", addedScreens.get(i));
            values.put("screenRank", prevScreensCount + i);
            screenValues.add(values);
        }
        return screenValues;
    }

    /**
     * Walks positions in insertion order, since findBlankPositions returns a LinkedHashMap. String
     * keys are category folders and LauncherItem keys are apps. Each written row is mirrored into
     * addedItems with the same id and cell.
     */
    private List<ContentValues> buildItemValues(HashMap<Object, PositionFinder.Position> positions,
                                                HashMap<String, Long> newIntentIds, ArrayList<ItemInfo> addedItems) {
        List<ContentValues> itemValues = new ArrayList<ContentValues>();
        for (Map.Entry<Object, PositionFinder.Position> entry : positions.entrySet()) {
            PositionFinder.Position pos = entry.getValue();
            Object info = entry.getKey();
            ContentValues values = new ContentValues();
            values.put("screen", pos.screen);
            values.put("container", pos.container);
            values.put("cellX", pos.cellX);
            values.put("cellY", pos.cellY);

            if (info instanceof String) {
                String intent = (String) info;
                String title;
                Long i = newIntentIds.get(intent);
                // Only category folders with a newly generated id are written.
                if (i == null) {
                    continue;
                }
                // A category with a string resource is titled by its resource name; otherwise the
                // raw category string becomes the title.
                int stringIds = CategoryManager.getCategoryStringId(context, intent);
                if (stringIds != 0) {
                    title = CategoryManager.getCategoryResourceName(intent);
                } else {
                    Log.e(TAG, "addItemsToDatabase error title:" + intent + "   " + intent);
                    title = intent;
                }
                values.put("title", title);
                values.put("intent", intent);
                values.put("itemType", 2);
                values.put("spanX", 1);
                values.put("spanY", 1);
                values.put("_id", i);
                addIntentShortcut(title, intent, i, pos, addedItems);
            } else if (info instanceof LauncherItem) {
                // Each app gets a fresh id from the callback; the same id is used for the row and
                // the in-memory item.
                long id = callback.generateId(true);
                LauncherItem item = (LauncherItem) info;
                // The stored intent is this MAIN/LAUNCHER intent for the component, serialized
                // with toUri(0).
                Intent launchIntent = new Intent(Intent.ACTION_MAIN, null).
                        addCategory(Intent.CATEGORY_LAUNCHER)
                        .setComponent(item.getComponent())
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // The user is stored as its profile serial number rather than the user object.
                values.put("profileId", UserCompat.create(context)
                        .getSerialNumber(item.getUser()));
                values.put("intent", launchIntent.toUri(0));
                values.put("title", item.getLabel().toString());
                values.put("itemType", 0);
                values.put("spanX", 1);
                values.put("spanY", 1);
                values.put("_id", id);
                addAppShortcut(item, id, pos, addedItems);
            } else {
                Log.e(TAG, "Unknown item type: " + info.getClass() + "!");
            }
            itemValues.add(values);
        }
        return itemValues;
    }

    /**
     * Placed items are always 1x1, matching the spanX and spanY written to their rows.
     */
    private void applyPosition(ItemInfo info, PositionFinder.Position pos) {
        info.container = pos.container;
        info.screen = pos.screen;
        info.cellX = pos.cellX;
        info.cellY = pos.cellY;
        info.spanX = 1;
        info.spanY = 1;
    }

    private void addAppShortcut(LauncherItem item, long id, PositionFinder.Position pos,
                                ArrayList<ItemInfo> addedItems) {
        // Built through HiddenAppItem with the workspace loader, then given the row id and cell.
        AppItemInfo itemInfo = new HiddenAppItem(context, item, item.getUser(), workspaceLoader).build();
        itemInfo.id = id;
        applyPosition(itemInfo, pos);
        addedItems.add(itemInfo);
    }

    private void addIntentShortcut(String title, String intent, Long id,
                                   PositionFinder.Position pos, ArrayList<ItemInfo> addedItems) {
        ShortcutInfo itemInfo = new ShortcutInfo();
        itemInfo.title = title;
        itemInfo.intent = intent;
        itemInfo.id = id;
        applyPosition(itemInfo, pos);
        addedItems.add(itemInfo);
    }

    /**
     * With the category layout, each app that has a category gets a position built from its folder
     * id instead of a free cell. A folder id is generated only when no shortcut or earlier run
     * already holds that category. Example: five apps, two in new category A and one in existing
     * category B, ask PositionFinder for one folder cell and then two app cells.
     */
    private HashMap<Object, PositionFinder.Position> findBlankPositions(final List<LauncherItem> pendingItemsList,
                                                                        LongSparseArray<ArrayList<ItemInfo>> addedItemsMap,
                                                                        HashMap<String, Long> intentIds, ArrayList<Long> addedScreens,
                                                                        HashMap<String, Long> newIntentIds, boolean isNewScreenAdded) {
        HashMap<Object, PositionFinder.Position> findPositions = new java.util.LinkedHashMap<Object, PositionFinder.Position>();
        if (DeviceProfile.usesCategoryLayout()) {
            ArrayList<LauncherItem> normalPendingItemsList = new ArrayList<LauncherItem>();
            for (LauncherItem item : pendingItemsList) {
                String category = CategoryManager.getCategory(item.getComponent().getClassName());

                if (category != null) {
                    // Find the category folder.
                    Long id = intentIds.get(category);
                    if (id == null) {
                        id = callback.generateId(true);
                        newIntentIds.put(category, id);
                        intentIds.put(category, id);
                    }
                    findPositions.put(item,
                            new PositionFinder.Position(id.intValue(), -1L, 0, 0));
                } else {
                    normalPendingItemsList.add(item);
                }
            }

            // Folder cells are taken before app cells. newIntentIds is a HashMap, so folders
            // receive cells in hash iteration order, not app order.
            List<PositionFinder.Position> folderPos = PositionFinder.findPositions(addedItemsMap, screenIds,
                    addedScreens, newIntentIds.size(), isNewScreenAdded);
            int i = 0;
            for (Map.Entry<String, Long> entry : newIntentIds.entrySet()) {
                findPositions.put(entry.getKey(), folderPos.get(i++));
            }

            List<PositionFinder.Position> normalPos = PositionFinder.findPositions(addedItemsMap, screenIds,
                    addedScreens, normalPendingItemsList.size(), isNewScreenAdded && newIntentIds.isEmpty());
            for (int k = 0, size = normalPendingItemsList.size(); k < size; k++) {
                findPositions.put(normalPendingItemsList.get(k), normalPos.get(k));
            }
        } else {
            List<PositionFinder.Position> pos;
            //if consume first run flag is false,then continue the "occupy blank space" feature.
            if (!consumeFirstRun() && ExternalConfig.getBoolean("config_occupy_blank_space",false)
                    && DeviceProfile.supportsBlankSpaceOccupy()) {
                long defaultScreenId ;
                // The configured index is shifted by one. Example: a config value of 0 needs at
                // least two screens and starts at screenIds.get(1); with fewer, placement starts
                // at the last screen and new screens are allowed.
                int configuredIndex = ExternalConfig.getInt("config_default_screen_single",0)+1;
                if(screenIds.size()-1>=configuredIndex)
                {
                    defaultScreenId = screenIds.get(configuredIndex);
                }
                else
                {
                    // Not enough screens: start from the last one and allow new screens.
                    Log.i(TAG,"WARNING:configure exceeds out,append to the last !");
                    defaultScreenId = screenIds.get(screenIds.size()-1);
                    isNewScreenAdded = true;
                }
                Log.i(TAG,"newScreenAdded="+isNewScreenAdded
                                            +"  config_occupy_blank_space"
                                            +" from screen id:"+defaultScreenId
                                            +"(configure index:"+(configuredIndex-1)+"+1)");

                pos = PositionFinder.findPositions(addedItemsMap, screenIds,
                                                   addedScreens, pendingItemsList.size(), isNewScreenAdded,defaultScreenId);
            } else {
                pos = PositionFinder.findPositions(addedItemsMap, screenIds,
                        addedScreens, pendingItemsList.size(), isNewScreenAdded);
            }
            // Assumes PositionFinder returned at least one position per pending item, in the same
            // order.
            for (int k = 0, size = pendingItemsList.size(); k < size; k++) {
                PositionFinder.Position allocatedPos = pos.get(k);
                findPositions.put(pendingItemsList.get(k), allocatedPos);
                Log.d(TAG, "===>Find blank position ####" + allocatedPos.toString() + "   " +  pendingItemsList.get(k).getLabel());
            }
        }
        return findPositions;
    }

    /**
     * Returns the stored flag (true when unset) and writes false with a synchronous commit, so
     * only the first call ever sees true.
     */
    private boolean consumeFirstRun(){
        boolean isFirstRun = prefs.getBoolean(firstRunKey,true);
        prefs.edit().putBoolean(firstRunKey,false).commit();
        Log.d(TAG,"isSingleLayerFirstRun:"+isFirstRun);
        return isFirstRun;
    }

    /**
     * Despite the name, returns every item the provider lists for each user profile, with null as
     * the first argument; filtering out placed apps happens in autoComplete.
     */
    List<LauncherItem> loadUnplacedItems() {
        List<IconRequest> profiles = profileManager.getUserProfiles();
        List<LauncherItem> items = new ArrayList<>();
        for (IconRequest user : profiles) {
            items.addAll(appProvider.getItems(null, user));
        }
        return items;
    }

    /**
     * Shortcuts with a null intent are skipped; when several share an intent, the last one
     * iterated wins.
     */
    HashMap<String, Long> mapIntentIds(ItemList<ShortcutInfo> shortcuts) {
        HashMap<String, Long> intentIds = new HashMap<String, Long>();
        for (ShortcutInfo info : shortcuts) {
            if (info.intent != null) {
                intentIds.put(info.intent, info.id);
            }
        }
        return intentIds;
    }
}
