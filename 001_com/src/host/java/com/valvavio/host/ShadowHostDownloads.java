package com.valvavio.host;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The system's DownloadManager as Robolectric gives it, whose query answers no local file name:
 * for a download it finished, COLUMN_LOCAL_FILENAME is the file it wrote, as on a device.
 */
@Implements(DownloadManager.class)
public class ShadowHostDownloads extends ShadowDownloadManager {

  @Implementation
  @Override
  protected Cursor query(DownloadManager.Query query) {
    return new CursorWrapper(super.query(query)) {
      @Override
      public String getString(int column) {
        // Only the local file name column is changed; every other column reads as Robolectric
        // gives it.
        if (column != getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)) return super.getString(column);
        return getInt(getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL
            ? Uri.parse(super.getString(getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath() : null;
      }
    };
  }
}
