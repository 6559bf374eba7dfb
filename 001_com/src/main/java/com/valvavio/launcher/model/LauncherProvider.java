package com.valvavio.launcher.model;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.valvavio.launcher.model.external.ItemList;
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

    public LauncherProvider(Context context) {
        super(context, DATABASE, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE favoritesSingle (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT,"
                + " container INTEGER, screen INTEGER, cellX INTEGER, cellY INTEGER, spanX INTEGER,"
                + " spanY INTEGER, itemType INTEGER, profileId INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE workspaceScreensSingle (_id INTEGER PRIMARY KEY, screenRank INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Reads the workspace, fills in the apps missing from it, and reads it again if it changed. */
    public void load() {
        SQLiteDatabase db = getWritableDatabase();
        read(db);
        SingleWorkspaceAutoComplete fill = new SingleWorkspaceAutoComplete(context, items,
                new ItemList<ShortcutInfo>(), screenIds, new IconRenderer(context));
        fill.setCallback(new DatabaseCallback() {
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
        });
        if (fill.autoComplete(db, new ArrayList<ItemInfo>(), new ArrayList<Long>()) > 0) {
            read(db);
        }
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
                + " spanX, spanY, itemType, profileId FROM favoritesSingle", null)) {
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
                    item = shortcut;
                }
                item.id = c.getLong(0);
                item.title = c.getString(1);
                item.container = c.getLong(3);
                item.screen = c.getLong(4);
                item.cellX = c.getInt(5);
                item.cellY = c.getInt(6);
                item.spanX = c.getInt(7);
                item.spanY = c.getInt(8);
                item.user = users.getUserForSerial(c.getLong(10));
                maxId = Math.max(maxId, item.id);
                items.add(item);
            }
        }
    }
}
