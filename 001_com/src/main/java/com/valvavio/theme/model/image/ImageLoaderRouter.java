/*
 * Routes each image request to one of two loaders based on the item passed in. Items whose
 * isOnline returns true go to OnlineImageLoader, and all other items go to LocalImageLoader; the
 * arguments are passed on unchanged. The single router gets both loaders from their own
 * getInstance methods when it is built and forwards its cacheSize to LocalImageLoader.getInstance.
 */
package com.valvavio.theme.model.image;

import android.content.Context;
import android.widget.ImageView;

import com.valvavio.theme.model.ArtistItem;
import com.valvavio.theme.model.ImageLoader2;
import com.valvavio.theme.model.ThemeItem;

public class ImageLoaderRouter implements ImageLoader2 {
    /**
     * Shared router, created on the first getInstance call.
     */
    private static ImageLoaderRouter instance = null;
    private Context context;
    private LocalImageLoader localImageLoader;
    private OnlineImageLoader appliedImageLoader;

    /**
     * The context and cacheSize only take effect on the call that creates the router; later calls
     * return the existing router and ignore both arguments.
     */
    public static ImageLoaderRouter getInstance(Context context, int cacheSize) {
        if (null == instance) {
            synchronized (ImageLoaderRouter.class) {
                instance = new ImageLoaderRouter(context, cacheSize);
            }
        }
        return instance;
    }

    private ImageLoaderRouter(Context context, int cacheSize) {
        this.context = context;
        // Despite its name, this field holds the online loader, and every request for an online
        // item goes through it.
        this.appliedImageLoader = OnlineImageLoader.getInstance(context);
        this.localImageLoader = LocalImageLoader.getInstance(context, cacheSize);
    }

    @Override
    public void loadArtistImage(ArtistItem artist, int placeholder,
                                int desireWidth, int desireHeight, ImageView imageView) {
        // The route depends only on isOnline; the same check is repeated in each of the three load
        // methods.
        if (artist.isOnline()) {
            this.appliedImageLoader.loadArtistImage(artist, placeholder, desireWidth, desireHeight, imageView);
        } else {
            this.localImageLoader.loadArtistImage(artist, placeholder, desireWidth, desireHeight, imageView);
        }
    }

    @Override
    public void loadArtistThumbnail(ArtistItem artist, int placeholder,
                                    int desireWidth, int desireHeight, ImageView imageView) {
        if (artist.isOnline()) {
            this.appliedImageLoader.loadArtistThumbnail(artist, placeholder, desireWidth, desireHeight, imageView);
        } else {
            this.localImageLoader.loadArtistThumbnail(artist, placeholder, desireWidth, desireHeight, imageView);
        }
    }

    @Override
    public void loadThemeImage(ThemeItem theme, int placeholder, int index,
                               int desireWidth, int desireHeight, ImageView imageView) {
        if (theme.isOnline()) {
            this.appliedImageLoader.loadThemeImage(theme, placeholder, index, desireWidth, desireHeight, imageView);
        } else {
            this.localImageLoader.loadThemeImage(theme, placeholder, index, desireWidth, desireHeight, imageView);
        }
    }

}
