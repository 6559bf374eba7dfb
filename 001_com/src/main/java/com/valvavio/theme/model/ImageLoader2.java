/*
 * Declares how artist images, artist thumbnails and theme images are loaded into an ImageView at a
 * requested size and radius; ImageType names the image kinds.
 */
package com.valvavio.theme.model;

import android.widget.ImageView;

public interface ImageLoader2 {

    enum ImageType {
        PREVIEW,
        THUMBNAIL,
        WALLPAPER,
        RAW,
        OTHER
    }

    void loadArtistImage(ArtistItem item, int width, int height, int radius, ImageView image);

    void loadArtistThumbnail(ArtistItem item, int width, int height, int radius, ImageView image);

    void loadThemeImage(ThemeItem item, int inSampleSize, int type, int radius, int id, ImageView image);

}
