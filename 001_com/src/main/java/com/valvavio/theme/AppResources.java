/*
 * Gathers the theme store's resource ids from R into nested holder classes, one per resource type.
 * Each field only copies an R constant, so a resource that is renamed or removed in the XML must
 * change here too or the build fails.
 */
package com.valvavio.theme;

/**
 * The theme store's resource ids, by the names its screens use, mapped onto R.
 */
public final class AppResources {

    /**
     * Layout ids, for inflating views, not views themselves.
     */
    public static final class LayoutRes {
        /**
         * Each value is whatever id the build gave R for that resource, so it can differ between
         * builds and must not be saved to preferences or files.
         */
        public static final int theme_detail = R.layout.theme_detail;
        public static final int actionbar_delete_theme = R.layout.actionbar_delete_theme;
        public static final int progress = R.layout.progress;
        public static final int theme_detail_item = R.layout.theme_detail_item;
        public static final int common_recyclerview = R.layout.common_recyclerview;
        public static final int item_theme = R.layout.item_theme;
        public static final int theme_main_header = R.layout.theme_main_header;
        public static final int wallpaper_detail = R.layout.wallpaper_detail;
    }

    /**
     * View ids; they resolve only against a view tree inflated from a layout that declares them.
     */
    public static final class IdRes {
        public static final int title = R.id.title;
        public static final int delete = R.id.delete;
        public static final int theme_preview_viewpager = R.id.theme_preview_viewpager;
        public static final int container_viewpager = R.id.container_viewpager;
        public static final int theme_name = R.id.theme_name;
        public static final int theme_size = R.id.theme_size;
        public static final int theme_update = R.id.theme_update;
        public static final int theme_author = R.id.theme_author;
        public static final int theme_progressbar_apply = R.id.theme_progressbar_apply;
        public static final int message = R.id.message;
        public static final int theme_detail_img_preview = R.id.theme_detail_img_preview;
        public static final int recyclerview = R.id.recyclerview;
        public static final int theme_txt_navigate_wallpaper = R.id.theme_txt_navigate_wallpaper;
        public static final int theme_txt_navigate_theme = R.id.theme_txt_navigate_theme;
        public static final int theme_txt_navigate_recommend = R.id.theme_txt_navigate_recommend;
        public static final int theme_txt_boutique = R.id.theme_txt_boutique;
        /**
         * IdRes.more and StringRes.more share a name but hold ids of different resource types, so
         * the holder class must always be written out.
         */
        public static final int more = R.id.more;
        public static final int load_fail = R.id.load_fail;
        /**
         * IdRes.loading is a view id, while StringRes.loading is a string id with the same name.
         */
        public static final int loading = R.id.loading;
        public static final int fail_retry = R.id.fail_retry;
        public static final int item_img_thumbnail = R.id.item_img_thumbnail;
        public static final int item_txt_name = R.id.item_txt_name;
        public static final int wallpaper_img_preview = R.id.wallpaper_img_preview;
        public static final int wallpaper_txt_name = R.id.wallpaper_txt_name;
        public static final int wallpaper_txt_size = R.id.wallpaper_txt_size;
    }

    /**
     * String resource ids, not text; Context.getString or Resources.getString turns them into
     * words in the current locale.
     */
    public static final class StringRes {
        public static final int apply = R.string.apply;
        public static final int apply_theme_fail = R.string.apply_theme_fail;
        public static final int apply_theme_success = R.string.apply_theme_success;
        public static final int apply_wallpaper_error = R.string.apply_wallpaper_error;
        public static final int apply_wallpaper_success = R.string.apply_wallpaper_success;
        public static final int can_not_apply = R.string.can_not_apply;
        public static final int download = R.string.download;
        public static final int download_error = R.string.download_error;
        public static final int downloading = R.string.downloading;
        public static final int loading = R.string.loading;
        public static final int more = R.string.more;
        public static final int no_network = R.string.no_network;
        public static final int permission_theme_denied = R.string.permission_theme_denied;
        public static final int recommend_title = R.string.recommend_title;
        public static final int retry = R.string.retry;
        public static final int theme_boutique = R.string.theme_boutique;
        public static final int theme_delete_msg = R.string.theme_delete_msg;
        public static final int theme_main_title = R.string.theme_main_title;
        public static final int theme_title = R.string.theme_title;
        public static final int wallpaper_title = R.string.wallpaper_title;
        public static final int dialog_set_home_wallpaper = R.string.dialog_set_home_wallpaper;
        public static final int dialog_set_lock_wallpaer = R.string.dialog_set_lock_wallpaer;
        public static final int dialog_set_both = R.string.dialog_set_both;
        public static final int dialog_set_wallpaper_title = R.string.dialog_set_wallpaper_title;
    }

    /**
     * Drawable ids; Context.getDrawable loads them against the caller's current theme.
     */
    public static final class DrawableRes {
        public static final int default_theme = R.drawable.default_theme;
        public static final int preload_theme_thumbnail = R.drawable.preload_theme_thumbnail;
        public static final int preload_wallpaper_thumbnail = R.drawable.preload_wallpaper_thumbnail;
        public static final int theme_icon = R.drawable.theme_icon;
        public static final int theme_progressbar = R.drawable.theme_progressbar;
        public static final int theme_progressbar_bg = R.drawable.theme_progressbar_bg;
    }

    /**
     * Dimension ids, not pixel sizes; Resources.getDimensionPixelSize or getDimension gives the
     * scaled value for the device.
     */
    public static final class DimenRes {
        public static final int theme_navigate_gap = R.dimen.theme_navigate_gap;
        public static final int theme_detail_width = R.dimen.theme_detail_width;
        public static final int theme_detail_height = R.dimen.theme_detail_height;
        public static final int theme_preview_gap = R.dimen.theme_preview_gap;
    }

    /**
     * Style ids, passed where an API takes a theme or style resource.
     */
    public static final class StyleRes {
        public static final int translucent = R.style.translucent;
        public static final int RecommendTheme = R.style.RecommendTheme;
    }
}
