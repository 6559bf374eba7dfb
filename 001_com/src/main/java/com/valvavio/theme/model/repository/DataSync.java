/*
 * Contract for a repository that scans theme and wallpaper files into stores and reports changes
 * to registered listeners. Changes arrive either one item at a time through onItemChanged or as a
 * whole list through onItemsChanged, each tagged CREATE, DELETE or UPDATE.
 */
package com.valvavio.theme.model.repository;

import com.valvavio.theme.model.ArtistItem;

import java.util.List;

public interface DataSync {

    public void loadInitData();

    public void scheduleWallpaperScan();

    public void scheduleThemeScan();

    public void registerListener(DataListener callback);

    public void unregisterListener(DataListener callback);

    public void notifyChange(DataListener.ChangeType changeType,
                             DataSyncImpl.ThemeSource sourceType,
                             ArtistItem item);

    public interface DataListener {

        enum ChangeType {
            CREATE, DELETE, UPDATE
        }

        public void onItemChanged(ChangeType changeType, ArtistItem item);

        public void onItemsChanged(ChangeType changeType, List<ArtistItem> items);

    }
}
