/*
 * Keeps the info table in info.db and exposes it as a ContentProvider. query passes the caller's
 * projection, selection and order to SQLite unchanged, and insert appends a row, returning its id
 * appended to the given URI. delete and update change nothing and report 0 rows.
 */
package com.valvavio.launcher.model;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Serves InfoContract.InfoTable: the rows that the registration, report and upgrade answers
 * insert, read back newest first.
 */
public class InfoProvider extends ContentProvider {

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "info.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // _id INTEGER PRIMARY KEY aliases the rowid, so the id insert returns is the value
                // stored in _id.
                db.execSQL("CREATE TABLE " + InfoContract.InfoTable.TABLE + " (_id INTEGER PRIMARY KEY,"
                        + " uid TEXT, servertime INTEGER, outOfDateTime INTEGER,"
                        + " lastRegisterRequestTime INTEGER, lastUpdateRequestTime INTEGER, modified INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The URI is not examined, and no order is applied here: newest-first reads depend on the
        // caller's sortOrder.
        return helper.getReadableDatabase().query(InfoContract.InfoTable.TABLE, projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(InfoContract.InfoTable.TABLE, null, values);
        // SQLiteDatabase.insert returns -1 on failure, so a failed insert yields null rather than
        // a URI ending in -1.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
