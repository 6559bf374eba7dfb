/*
 * Declares the operations on themes, wallpapers and artists: listing, paged and sorted loading,
 * saving, applying, importing from a file and loading images into views. Paged loads and apply
 * operations report back through the nested listener interfaces rather than return values.
 * Data-change callbacks from DataSync are added and removed with registerListener and
 * unregisterListener.
 */
package com.valvavio.theme.model;

import android.net.Uri;
import android.widget.ImageView;

import com.valvavio.theme.model.repository.DataSync;

import java.io.File;
import java.util.List;

public interface ThemeManager {

    enum SortOrder {
        NOTE,
        DESC,
        ASC
    }

    enum SortField {
        NONE,
        SERVER_ID,
        THEME_ID,
        NAME,
        DESCRIPTION,
        AUTHOR_ID,
        AUTHOR_NAME,
        SIZE,
        DOWNLOAD_TIMES,
        SCORE,
        PRICE,
        UPDATE_TIME,
        GENERATION,
        VERSION,
        THUMBNAIL,
        PREVIEW,
        VIDEO,
        FILE
    }

    int indexOfTheme(ThemeItem item);

    ThemeItem getThemeFromUri(Uri uri);

    /**
     * Callbacks carry the item id, except onFailed, which carries only a message.
     */
    interface ThemeOperationListener {
        void onThemeDeleted(long id);
        void onThemeApplied(long id);
        void onProgress(long id, long current, int total);
        void onFailed(String msg);
    }

    interface ThemeLoadListener {
        void onThemesLoaded(long id, List<ThemeItem> datas);
        void onError(String msg);
    }


    List<ThemeItem> getAllThemes();

    List<WallpaperItem> getAllWallpapers();

    void refresh();

    void clearCache();

    /**
     * Returns nothing; the page of themes arrives through onThemesLoaded or onError on the
     * listener.
     */
    void loadThemes(long userId, int page, SortField sortField, SortOrder sortOrder, ThemeLoadListener listener);

    ArtistItem saveArtist(ArtistItem item);

    ArtistItem getCurrentArtist();

    void deleteArtist(ArtistItem item);

    boolean isArtistSaved(ArtistItem item);

    /**
     * Argument order is radius then inSample, unlike ImageLoader2's width, height, radius; all are
     * ints, so swapped arguments still compile.
     */
    void loadArtistThumbnail(ArtistItem item, int radius, int inSample, ImageView imageView);

    void loadArtistImage(ArtistItem item, int radius, int inSample, ImageView imageView);

    void loadThemeImage(ThemeItem item, int inSampleSize, int type, int radius, ImageView image);

    boolean importTheme(File file);

    /**
     * Applies the item (theme or wallpaper) and reports to the listener; data-sync callbacks are
     * paired with unregisterListener.
     */
    void applyArtist(ArtistItem item, ThemeOperationListener listener);

    void registerListener(DataSync.DataListener listener);

    void unregisterListener(DataSync.DataListener listener);

    void loadTheme(String path);

}
