/*
 * Stores rendered icons in the SQLite table "icons" of icons.db, keyed by component string and
 * user serial, and serves it through the ContentProvider calls. Each call ignores the URI, so any
 * path under the authority reaches the same table. The caller's selection, arguments and sort
 * order go straight to SQLite. Inserts replace an existing row, and deletes notify observers of
 * the URI.
 */
package com.valvavio.launcher.model;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The icon cache, content://com.valvavio.launcher.model.IconCache: the drawn icons, one row per
 * component and user. A delete (the theme store deletes all rows when it applies a theme) also
 * tells the launcher to drop the icons it holds in memory.
 */
public class IconCache extends ContentProvider {

    public static final String AUTHORITY = "com.valvavio.launcher.model.IconCache";
    static final String TABLE = "icons";
    public static final String COLUMN_COMPONENT = "componentName";
    public static final String COLUMN_USER = "profileId";
    public static final String COLUMN_LAST_UPDATED = "lastUpdated";
    public static final String COLUMN_VERSION = "version";
    public static final String COLUMN_ICON = "icon";
    public static final String COLUMN_ICON_LOW_RES = "icon_low_res";
    public static final String COLUMN_LABEL = "label";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "icons.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The composite primary key makes each component-and-user pair unique, which lets
                // insert's replace conflict mode overwrite an older row.
                db.execSQL("CREATE TABLE icons (componentName TEXT NOT NULL, profileId INTEGER NOT NULL,"
                        + " lastUpdated INTEGER, version INTEGER, icon BLOB, icon_low_res BLOB, label TEXT,"
                        + " PRIMARY KEY (componentName, profileId))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** A row for a component and user replaces the one stored before. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // On a key clash, REPLACE removes the old row and inserts the new one, so columns missing
        // from values become null instead of keeping their old data. The given URI is returned,
        // not a row URI.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
        // Observers are notified even when count is 0. A null selection deletes every row.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
