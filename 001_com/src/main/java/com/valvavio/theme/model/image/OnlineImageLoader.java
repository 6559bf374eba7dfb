/*
 * Loads artist images, artist thumbnails and single theme previews into ImageViews through Glide,
 * using the given resource as the placeholder and/or error image. Each request takes its Glide
 * context from the target view, cast to Activity. Any exception thrown while building a Glide
 * request, including a failed cast, is caught and logged. The first getInstance call creates the
 * shared instance.
 */
package com.valvavio.theme.model.image;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valvavio.theme.model.ArtistItem;
import com.valvavio.theme.model.ImageLoader2;
import com.valvavio.theme.model.ThemeItem;
import com.valvavio.theme.util.Logger;

import java.util.List;

/**
 * Image loader that passes artist and theme preview URLs to Glide, using the
 * caller's placeholder drawable for each request.
 */
public class OnlineImageLoader implements ImageLoader2 {
    private static final Logger.LogTag logTag=new Logger.LogTag("OnLineImageLoader");
    private static OnlineImageLoader instance = null;
    private boolean testMode = false;

    private Context context;

    private OnlineImageLoader(Context context) {
        this.context = context;
    }

    /**
     * The context from the first call is kept; later calls return the existing instance and ignore
     * their argument.
     */
    public static OnlineImageLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (OnlineImageLoader.class) {
                instance = new OnlineImageLoader(context);
            }
        }
        return instance;
    }


    @Override
    public void loadArtistImage(ArtistItem artistItem, int placeholderResId, int w, int h, ImageView imageView) {
        String url = artistItem.getThumbnailPath();
        // With testMode set, every artist image request goes to one fixed URL instead of the
        // item's own path.
        if (testMode) {
            url = "http://www.0739i.com.cn/data/attachment/portal/201603/09/120158ksjocrjsoohrmhtg.jpg";
        }
        try {
            Glide.with((Activity) imageView.getContext()).load(url)
                    .error(placeholderResId)
                    .placeholder(placeholderResId)
                    .into(imageView);
        } catch (Exception e) {
            Logger.logError(logTag, "loadimage fail");
        }
    }

    /**
     * Unlike loadArtistImage, this path has no test-mode override and no loading placeholder.
     */
    @Override
    public void loadArtistThumbnail(ArtistItem artistItem, int placeholderResId, int w, int h, ImageView imageView) {
        try {
            // The thumbnail path is passed as the request source here, and only the error
            // image is set.
            Glide.with((Activity) imageView.getContext()).load(artistItem.getThumbnailPath())
                    .error(placeholderResId)
                    .into(imageView);
        } catch (Exception e) {
            Logger.logError(logTag,"loadimage fail");
        }
    }

    @Override
    public void loadThemeImage(ThemeItem themeItem, int placeholderResId, int position, int w, int h,ImageView imageView) {
        List<String> previews = themeItem.getPreviews();
        // Only the upper bound of position is checked, and previews.get sits outside the try, so
        // position must be non-negative; with three previews, position 3 logs the count and starts
        // no request.
        if (position < previews.size()) {
            String url = previews.get(position);
            if (testMode) {
                url = "http://www.0739i.com.cn/data/attachment/portal/201603/09/120158ksjocrjsoohrmhtg.jpg";
            }
            try {
                Glide.with((Activity) imageView.getContext()).load(url)
                        .placeholder(placeholderResId)
                        .error(placeholderResId)
                        .into(imageView);
            } catch (Exception e) {
                Logger.logError(logTag, "loadimage fail");
            }
        } else {
            Logger.logError(logTag,"You requested theme max previews is "+previews.size());
        }
    }
}
