/*
 * Builds a string key for an image load from the item's class, the image type and the item id.
 */
package com.valvavio.theme.util;

import com.valvavio.theme.model.ArtistItem;
import com.valvavio.theme.model.ImageLoader2;
import com.valvavio.theme.model.ThemeItem;
import com.valvavio.theme.model.WallpaperItem;

public class LoadTaskKeys {
    /**
     * A ThemeItem with id 42 and THUMBNAIL gives "theme_load_task_thumbnail_42". Other item
     * classes get no prefix. Unsaved items keep id -1, so they share one key per kind and type.
     */
    public static String buildLoadTaskKey(ArtistItem artistInfo, ImageLoader2.ImageType type) {
        StringBuilder builder = new StringBuilder();

        if (artistInfo instanceof ThemeItem) {
            builder.append("theme_load_task_");
        } else if (artistInfo instanceof WallpaperItem) {
            builder.append("wallpaper_load_task_");
        } else {
            builder.append("");
        }
        switch (type) {
            case THUMBNAIL:
                builder.append("thumbnail_");
                break;
            case PREVIEW:
                builder.append("preview_");
                break;
            case WALLPAPER:
            	builder.append("wallpaper_");
            	break;
        }
        builder.append(artistInfo.getId());
        return builder.toString();
    }
}
