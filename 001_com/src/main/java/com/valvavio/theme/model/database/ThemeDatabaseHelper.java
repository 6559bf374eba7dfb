/*
 * Maintains the SQLite database "launcher_theme.db" at schema version 3, which holds the tables
 * launcher_theme and launcher_wallpaper. getInstance hands out one shared helper that keeps the
 * first Context it receives, and onUpgrade later needs that Context. onCreate builds both tables
 * through createTables. onUpgrade drops both tables, rebuilds them through onCreate, and then has
 * DataSyncImpl reload its initial data, so an upgrade replaces the stored rows instead of
 * migrating them. Creation and removal are dispatched per TableType, and a value without a branch
 * is logged and rejected with IllegalArgumentException.
 */
package com.valvavio.theme.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valvavio.theme.model.repository.DataSyncImpl;
import com.valvavio.theme.util.Logger.LogTag;

import static com.valvavio.theme.util.Logger.logError;

public class ThemeDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Tag for the error messages logged by createTable and dropTable when a TableType has no
     * branch.
     */
    private static LogTag logTag = new LogTag("ThemeDatabaseHelper");

    /**
     * Shared helper, created lazily by getInstance and reused for the rest of the process.
     */
    private static ThemeDatabaseHelper instance = null;
    /**
     * Context passed to DataSyncImpl during onUpgrade; it comes from the first getInstance call,
     * and Contexts passed to later calls are ignored.
     */
    private Context context;

    /**
     * Synchronized, so concurrent first calls still construct only one helper; once the helper
     * exists, the context argument has no effect.
     */
    public synchronized static ThemeDatabaseHelper getInstance(Context context) {
        if (null == instance) {
            instance = new ThemeDatabaseHelper(context);
        }
        return instance;
    }

    //not visible to caller
    private ThemeDatabaseHelper(Context context) {
        // SQLiteOpenHelper compares version 3 with the version stored in the file when the
        // database is opened, and calls onCreate for a new file or onUpgrade when the stored
        // number is lower.
        super(context, "launcher_theme.db", null, 3);
        this.context = context;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping must come first because the CREATE TABLE statements have no IF NOT EXISTS
        // clause and would fail if the old tables were still present.
        dropTables(db);
        onCreate(db);
        //ReInsert data
        DataSyncImpl.getInstance(context).loadInitData();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }


    /**
     * The two tables have no foreign keys between them, so the THEME-then-WALLPAPER order is not
     * load-bearing.
     */
    private void createTables(SQLiteDatabase db) {
        createTable(db, TableType.THEME);
        createTable(db, TableType.WALLPAPER);
    }

    private void dropTables(SQLiteDatabase db) {
        dropTable(db, TableType.THEME);
        dropTable(db, TableType.WALLPAPER);
    }

    /**
     * The default branch cannot be reached with the two current TableType constants; it only
     * matters if a constant is added without a matching create method.
     */
    private void createTable(SQLiteDatabase db, TableType tableType) {
        switch (tableType) {
            case THEME:
                createThemeTable(db);
                break;
            case WALLPAPER:
                createWallpaperTable(db);
                break;
            default: {
                logError(logTag, "Can't onCreate table: not define: " + tableType);
                throw new IllegalArgumentException("Something error, onCreate not define table");
            }

        }
    }

    private void dropTable(SQLiteDatabase db, TableType tableType) {
        switch (tableType) {
            case THEME:
                dropThemeTable(db);
                break;
            case WALLPAPER:
                dropWallpaperTable(db);
                break;
            default: {
                logError(logTag, "Can't not drop table: not define: " + tableType);
                throw new IllegalArgumentException("Something error, drop not define table");
            }
        }
    }


    /**
     * _theme_id is NOT NULL UNIQUE, so inserting a second row with an existing theme id fails.
     * _file_path is UNIQUE but nullable, and SQLite lets several rows hold NULL there. createTable
     * ignores the boolean result.
     */
    private boolean createThemeTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE launcher_theme (\n" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT (1),\n" +
                "_theme_id TEXT NOT NULL UNIQUE,\n" +
                "_author_id TEXT,\n" +
                "_title TEXT,\n" +
                "_desc TEXT,\n" +
                "_tag TEXT,\n" +
                "_author_name TEXT ,\n" +
                "_version_code TEXT DEFAULT ('\"1.0\"'),\n" +
                "_version_name TEXT DEFAULT ('\"1.0\"'),\n" +
                "_countries TEXT,\n" +
                "_score REAL,\n" +
                "_price REAL,\n" +
                "_video TEXT,\n" +
                "_generator INTEGER,\n" +
                "_is_apply INTEGER DEFAULT ('0'),\n" +
                "_is_system INTEGER DEFAULT ('1'),\n" +
                "_is_default INTEGER NOT NULL DEFAULT ('0'),\n" +
                "_size INTEGER NOT NULL DEFAULT (0),\n" +
                "_update_time INTEGER DEFAULT (0),\n" +
                "_file_path TEXT UNIQUE,\n" +
                "_thumbnail_path TEXT DEFAULT (0),\n" +
                "_previews_path TEXT DEFAULT (0)\n" +
                ")");
        return true;
    }

    private void dropThemeTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS launcher_theme");
    }

    /**
     * Unlike the theme table, only _title is required and only _file_path is UNIQUE here;
     * _wallpaper_id may repeat, and _size and _is_default may be NULL.
     */
    private void createWallpaperTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE launcher_wallpaper (\n" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT (1),\n" +
                "_title TEXT NOT NULL,\n" +
                "_desc TEXT,\n" +
                "_tag TEXT,\n" +
                "_wallpaper_id TEXT,\n" +
                "_author_id TEXT,\n" +
                "_author_name TEXT ,\n" +
                "_version_name TEXT DEFAULT ('\"1.0\"'),\n" +
                "_countries TEXT,\n" +
                "_score REAL,\n" +
                "_price REAL,\n" +
                "_video TEXT,\n" +
                "_generator INTEGER,\n" +
                "_version_code TEXT DEFAULT ('\"1.0\"'),\n" +
                "_is_apply INTEGER  DEFAULT ('0'),\n" +
                "_is_system INTEGER  DEFAULT ('1'),\n" +
                "_size INTEGER  DEFAULT (0),\n" +
                "_is_default INTEGER DEFAULT ('0'),\n" +
                "_update_time INTEGER  DEFAULT (0),\n" +
                "_file_path TEXT UNIQUE,\n" +
                "_thumbnail_path TEXT DEFAULT (0)\n" +
                ")");
    }

    private void dropWallpaperTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS launcher_wallpaper");
    }

    /**
     * Selects which create and drop statements createTable and dropTable run.
     */
    enum TableType {
        THEME, WALLPAPER
    }

}
