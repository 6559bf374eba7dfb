/*
 * Stores one integer flag under "finish_boot" in the launcher's preferences through a content
 * provider. insert writes it from the supplied values; update ignores its arguments and returns
 * the stored value, or 0 if none is saved.
 */
package com.android.launcher3;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.valvavio.launcher.model.LauncherPrefs;

public class FinishBootProvider extends ContentProvider
{
    @Override
    public boolean onCreate()
    {
        return false;
    }

    @Override
    @Nullable
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        return null;
    }

    @Override
    @Nullable
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    @Nullable
    public Uri insert(Uri uri, ContentValues value)
    {
        // Throws if the values lack "finish_boot" or hold a non-Integer there.
        int finish_boot = ((Integer)value.get("finish_boot")).intValue();
        LauncherPrefs.getPrefs().edit().putInt("finish_boot", finish_boot).commit();
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return LauncherPrefs.getPrefs().getInt("finish_boot", 0);
    }
}
