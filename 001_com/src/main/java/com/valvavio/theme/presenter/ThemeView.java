/*
 * Empty base interface for presenter views, with one nested subtype per screen: a theme list, a
 * wallpaper list, an artist screen and a theme detail screen.
 */
package com.valvavio.theme.presenter;

import android.graphics.drawable.Drawable;

import com.valvavio.theme.model.ArtistItem;
import com.valvavio.theme.model.ThemeItem;
import com.valvavio.theme.model.WallpaperItem;
import com.valvavio.theme.model.repository.DataSync.DataListener.ChangeType;

import java.util.List;

public interface ThemeView {
    /**
     * The view type that ThemePresenter drives with loaded lists and single-item changes.
     */
    interface ThemeListView extends ThemeView {
        public void showThemes(List<ThemeItem> themeItems);

        public void onDataChanged(ChangeType type, ThemeItem themeItem);
    }

    interface WallpaperView extends ThemeView {
        public void showWallpapers(List<WallpaperItem> wallpaperItems);
    }

    interface ArtistView extends ThemeView {
        public ArtistItem getArtist();
    }

    /**
     * Detail screens show download progress as a status code, the theme, messages, a loading state
     * and a preview drawable.
     */
    interface ThemeDetailView extends ThemeView {

        public ArtistItem getArtist();

        public void showProgress(int status);

        public void showTheme(ThemeItem themeItem);

        public void showMessage(String message);

        public void showLoading();

        public void hideLoading();

        public void showPreview(Drawable drawable);
    }
}
