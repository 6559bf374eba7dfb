/*
 * Stores wallpaper items in the SQLite table launcher_wallpaper through the shared
 * ThemeDatabaseHelper, following the same scheme as the theme store. Rows convert through
 * WallpaperItem.toContentValues and fromCursor. An id of -1 means not yet stored, insert2 writes
 * back the generated row id, and update and delete target that _id. findAll removes rows whose
 * file no longer exists. None of the database calls here are wrapped in try/catch, so SQLite
 * exceptions reach the caller.
 */
package com.valvavio.theme.model.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valvavio.theme.model.ThemeItem;
import com.valvavio.theme.model.WallpaperItem;
import com.valvavio.theme.model.dao.WallpaperDao;
import com.valvavio.theme.model.database.ThemeDatabaseHelper;
import com.valvavio.theme.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WallpaperDaoImpl implements WallpaperDao<WallpaperItem> {

    private static final Logger.LogTag TAG = new Logger.LogTag("WallpaperItemDaoImpl");

    private static WallpaperDaoImpl instance = null;

    private ThemeDatabaseHelper dbHelper;

    /**
     * synchronized, so threads racing on the first call still share one instance; the context
     * matters only for that first call.
     */
    public static synchronized WallpaperDaoImpl getInstance(Context context) {
        if (instance == null)
            instance = new WallpaperDaoImpl(context);
        return instance;
    }

    private WallpaperDaoImpl(Context context) {
        dbHelper = ThemeDatabaseHelper.getInstance(context);
    }

    @Override
    public boolean insert2(WallpaperItem item) {
        boolean result = true;
        // Only an item with id -1 is inserted; any other id, including 0, is refused without
        // touching the database.
        if (item.getId() == -1) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = WallpaperItem.toContentValues(item);
            // SQLiteDatabase.insert reports failure by returning -1, which the check below turns
            // into false.
            long id = db.insert("launcher_wallpaper", null, values);
            // Written back even on failure, so a failed item keeps -1 and can be inserted again.
            item.setId(id);
            if (id < 0) {
                result = false;
                Logger.logError(TAG, "Add WallpaperItem Error: please see the database error message");
            }
        } else {
            result = false;
            Logger.logError(TAG, "Add WallpaperItem Error: check that the database is or not contain this item");
        }
        return result;
    }

    @Override
    public void delete2(WallpaperItem item) {
        // deleteById skips ids of 0 or below, so for an item that was never stored only its files
        // are removed.
        deleteById(item.getId());
        item.deleteFiles();
    }

    /**
     * Rewrites every column of the row whose _id matches; if none matches, nothing changes and no
     * error is raised.
     */
    public void update2(WallpaperItem item) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update(
                "launcher_wallpaper",
                WallpaperItem.toContentValues(item),
                "_id=?",
                new String[]{"" + item.getId()}
        );
    }

    @Override
    public WallpaperItem findById(String wallpaperId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(
                "launcher_wallpaper",
                null,
                "_wallpaper_id=?",
                new String[]{wallpaperId},
                null,
                null,
                null
        );

        WallpaperItem item = null;
        if (cursor != null && cursor.moveToFirst()) {
            item = WallpaperItem.fromCursor(cursor);
        }
        cursor.close();
        return item;
    }

    @Override
    public WallpaperItem findByPath(String fileName) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(
                "launcher_wallpaper",
                null,
                "_file_path=?",
                new String[]{fileName},
                null,
                null,
                null
        );
        WallpaperItem item = null;
        if (cursor != null && cursor.moveToFirst()) {
            item = WallpaperItem.fromCursor(cursor);
        }
        cursor.close();
        return item;
    }

    public void deleteById(long id) {
        if (id > 0) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(
                    "launcher_wallpaper",
                    "_id=?",
                    new String[]{"" + id}
            );
        }
    }

    @Override
    public List<WallpaperItem> findAll() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Ordered by title only; unlike the theme table there is no default-first ordering.
        Cursor cursor = db.query(
                "launcher_wallpaper", null, null, null, null, null,
                "_title"
        );

        List<WallpaperItem> items = new ArrayList<>(cursor.getCount());
        if (cursor != null && cursor.moveToFirst()) {
            while (true) {
                items.add(WallpaperItem.fromCursor(cursor));
                if (!cursor.moveToNext())
                    break;
            }
        }
        cursor.close();

        Logger.logDebug(TAG, "All Wallpaper Data Size not check: " + items.size());
        // drop entries whose wallpaper file is gone
        Iterator<WallpaperItem> it = items.iterator();
        while (it.hasNext()) {
            WallpaperItem item = it.next();
            // No placeholder path is exempt here: every row must point to an existing file.
            // Example: of three rows where one file was removed, two are returned and the third
            // row and its files are deleted.
            File preview = new File(item.getFilePath());
            if (!preview.exists()) {
                it.remove();
                delete2(item);
                Logger.logDebug(TAG, "Wallpaper File not exist delete it: " + item.getFilePath());
            }
        }
        Logger.logDebug(TAG, "All Wallpaper Data Size checked: " + items.size());

        return items;
    }

    public void markApplied(WallpaperItem item) {

    }

    public WallpaperItem getAppliedWallpaper() {
        return null;
    }

    @Override
    public WallpaperItem getCurrent() {
        return getAppliedWallpaper();
    }

    @Override
    public void apply(WallpaperItem item) {
        markApplied(item);
    }

    @Override
    public void normalizeDefault() {

    }
}
