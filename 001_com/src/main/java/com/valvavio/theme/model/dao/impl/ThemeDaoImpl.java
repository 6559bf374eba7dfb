/*
 * Stores theme items in the SQLite table launcher_theme through the shared ThemeDatabaseHelper,
 * using a lazily created shared instance. Rows convert through ThemeItem.toContentValues and
 * fromCursor. An id of -1 means an item is not yet stored; insert2 writes back the generated row
 * id, and update, delete and apply target that _id, while findById looks up the separate _theme_id
 * column. findAll prunes rows whose file is gone, applyTheme moves the applied flag to one item,
 * and normalizeDefault reconciles the default rows, inserting a "DefaultTheme" placeholder when
 * there are none. Most database calls catch and log exceptions instead of throwing.
 */
package com.valvavio.theme.model.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.valvavio.theme.model.ThemeItem;
import com.valvavio.theme.model.dao.ExtendedDao;
import com.valvavio.theme.model.database.ThemeDatabaseHelper;
import com.valvavio.theme.util.Logger;
import com.valvavio.theme.util.PreviewFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ThemeDaoImpl implements ExtendedDao<ThemeItem> {
    private static final Logger.LogTag TAG = new Logger.LogTag("ThemeItemDaoImpl");

    private static ThemeDaoImpl instance = null;

    private ThemeDatabaseHelper dbHelper;

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static ThemeDaoImpl getInstance(Context context) {
        if (instance == null)
            instance = new ThemeDaoImpl(context);
        return instance;
    }

    private ThemeDaoImpl(Context context) {
        dbHelper = ThemeDatabaseHelper.getInstance(context);
    }

    @Override
    public boolean insert2(ThemeItem item) {
        boolean result = true;
        long id = -1;
        if (item.getId() == -1) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = ThemeItem.toContentValues(item);
            try {
                // SQLiteDatabase.insert returns the new row id, or -1 on failure; if it throws, id
                // also stays -1, so both cases are reported the same way.
                id = db.insert("launcher_theme", null, values);
            } catch (Exception e) {
                Logger.logError(TAG, e.getMessage());
            }
            // Written back even on failure, so a failed item keeps -1 and can be retried.
            item.setId(id);
            if (id < 0) {
                result = false;
                Logger.logError(TAG, "Add ThemeItem Error: please see the database error message");
            }
        } else {
            result = false;
            Logger.logError(TAG, "Add ThemeItem Error: check that the database is or not contain this item");
        }
        return result;
    }

    @Override
    public void delete2(ThemeItem item) {
        // Row first, then files; deleteById ignores ids of 0 or below, so an unsaved item only
        // loses its files.
        deleteById(item.getId());
        item.deleteFiles();
    }

    /**
     * Rewrites every column of the row with this _id; an item still at -1 matches no row, so the
     * call changes nothing without error.
     */
    public void update2(ThemeItem item) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.update("launcher_theme",
                    ThemeItem.toContentValues(item), "_id=?",
                    new String[]{"" + item.getId()});
        } catch (Exception e) {
            Logger.logError(TAG, e.getMessage());
        }
    }

    @Override
    public ThemeItem findById(String id) {
        Cursor cursor = null;
        ThemeItem item = null;
        // Keyed on the string _theme_id, not the numeric _id; a null id returns null without a
        // query, and with several matches the first row wins.
        if (id != null) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            try {
                cursor = db.query("launcher_theme", null, "_theme_id=?",
                        new String[]{id}, null, null, null);
            } catch (Exception e) {
                Logger.logError(TAG, e.getMessage());
            }
            if (cursor != null && cursor.moveToFirst()) {
                item = ThemeItem.fromCursor(cursor);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }

    @Override
    public ThemeItem findByPath(String path) {
        ThemeItem item = null;
        // TextUtils.isEmpty treats null and "" alike, so both return null without querying.
        if (!TextUtils.isEmpty(path)) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.query("launcher_theme", null,
                        "_file_path=?", new String[]{path}, null,
                        null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    item = ThemeItem.fromCursor(cursor);
                    cursor.close();
                }
            } catch (Exception e) {
                Logger.logError(TAG, e.getMessage());
            }
        }
        return item;
    }

    /**
     * Ids of 0 or below are skipped, which makes deleting an unsaved (-1) item a no-op here.
     */
    public void deleteById(long id) {
        if (id > 0) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                db.delete("launcher_theme", "_id=?",
                        new String[]{"" + id});
            } catch (Exception e) {
                Logger.logError(TAG, e.getMessage());
            }
        }
    }

    @Override
    public List<ThemeItem> findAll() {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = null;

        try {
            // Default rows come first (_is_default DESC), then the rest by title.
            cursor = db.query("launcher_theme", null, null, null, null, null,
                    "_is_default DESC, _title"
            );
        } catch (Exception e) {
            Logger.logError(TAG, e.getMessage());
        }

        List<ThemeItem> items = new ArrayList<>(cursor.getCount());

        if (cursor != null && cursor.moveToFirst()) {
            while (true) {
                ThemeItem themeInfo = ThemeItem.fromCursor(cursor);
                items.add(themeInfo);

                if (!cursor.moveToNext())
                    break;
            }
            cursor.close();
        }


        Logger.logDebug(TAG, "All Theme Data Size not check: " + items.size());
        // drop entries whose theme file is gone, except the built-in default theme
        Iterator<ThemeItem> it = items.iterator();
        while (it.hasNext()) {
            ThemeItem item = it.next();
            String path = item.getFilePath();
            File preview = new File(path);
            // Besides leaving the returned list, a stale row is deleted from the database along
            // with its files through delete2. Example: rows for DefaultTheme, A with a file and B
            // without one return DefaultTheme and A, and B's row is removed.
            if (!"DefaultTheme".equals(path) && !preview.exists()) {
                it.remove();
                delete2(item);
                Logger.logDebug(TAG, "Wallpaper File not exist delete it: " + item.getFilePath());
            }
        }
        Logger.logDebug(TAG, "All Wallpaper Data Size checked: " + items.size());

        return items;

    }

    /**
     * Clears _is_apply on every flagged row, then sets it on this item and rewrites its row by
     * _id, so the flag moves rather than multiplies; the item must already be stored, or the
     * second step matches no row and nothing ends up applied.
     */
    public void applyTheme(ThemeItem item) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_is_apply", false);
        try {
            db.update("launcher_theme", values, "_is_apply=?", new String[]{"1"});
        } catch (Exception e) {
            Logger.logError(TAG, e.getMessage());
        }
        item.setApplied(true);
        update2(item);
    }

    /**
     * Returns the first row with _is_apply 1, or null; the query has no ordering, so with several
     * flagged rows which one comes back is not fixed.
     */
    public ThemeItem getAppliedTheme() {
        ThemeItem item = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("launcher_theme", null,
                "_is_apply=?", new String[]{"1"}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            item = ThemeItem.fromCursor(cursor);
            Logger.logDebug(TAG, "current theme:" + item);
            cursor.close();
        }
        return item;
    }

    @Override
    public ThemeItem getCurrent() {
        return getAppliedTheme();
    }

    @Override
    public void apply(ThemeItem item) {
        applyTheme(item);
    }

    /**
     * Loads default rows oldest first by _update_time and reconciles them by count. With none, it
     * inserts the placeholder. With one and no theme applied, that row becomes applied. With two
     * or more, it keeps the first row that is not the placeholder, deletes every placeholder and
     * clears the default and applied flags of the rest. Example: placeholder (t=1), A (t=2), B
     * (t=3) leaves A as the only default, removes the placeholder and unflags B.
     */
    @Override
    public void normalizeDefault() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("launcher_theme", null,
                    "_is_default=?",
                    new String[]{"1"},
                    null,
                    null,
                    "_update_time"
            );
        } catch (Exception e) {
            Logger.logError(TAG, e.getMessage());
        }
        if (cursor != null) {
            List<ThemeItem> items = new ArrayList<>(cursor.getCount());
            Logger.logDebug(TAG, "check default themes size is " + items.size());

            if (cursor != null && cursor.moveToFirst()) {
                while (true) {
                    ThemeItem item = ThemeItem.fromCursor(cursor);
                    items.add(item);
                    Logger.logDebug(TAG, "check default theme, download_path:" + item.getFilePath());
                    if (!cursor.moveToNext())
                        break;
                }
                cursor.close();
            }

            int size = items.size();
            if (size <= 0) {
                insertDefaultTheme();
            } else {
                // A single default is applied only when no theme is applied, so an existing
                // applied theme elsewhere is left alone.
                if (size == 1 && getAppliedTheme() == null) {
                    ThemeItem item = items.get(0);
                    item.setApplied(true);
                    update2(item);
                } else if (size >= 2) {
                    // remove the placeholder default, keep the first real default and clear the flags of the rest
                    boolean flag = false;
                    Iterator<ThemeItem> it = items.iterator();
                    while (it.hasNext()) {
                        ThemeItem item = it.next();
                        if ("DefaultTheme".equals(item.getFilePath())) {
                            delete2(item);
                            continue;
                        }
                        // The first non-placeholder row in update-time order is kept untouched.
                        if (!flag) {
                            flag = true;
                            continue;
                        }
                        if (flag) {
                            item.setDefault(false);
                            item.setApplied(false);
                            update2(item);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the placeholder whose file path "DefaultTheme" is the marker findAll exempts from the
     * file check and normalizeDefault deletes once a real default exists; it is marked default,
     * applied and system directly, without clearing applied flags on other rows.
     */
    private void insertDefaultTheme() {
        ThemeItem item = new ThemeItem();
        item.setTitle("Default");
        item.setDefault(true);
        item.setApplied(true);
        item.setSystem(true);
        item.setThemeId("Default");

        item.setVersionCode(PreviewFiles.previewSuffixes[0]);
        item.setFilePath("DefaultTheme");
        item.setUpdateTime(System.currentTimeMillis());
        item.setThumbnailPath("");

        // insert2 stores it only if the new item's id is -1; on failure the error is logged and
        // the debug line below still runs.
        insert2(item);

        Logger.logDebug(TAG, "insert empty default theme:" + item.toString());
    }


}
