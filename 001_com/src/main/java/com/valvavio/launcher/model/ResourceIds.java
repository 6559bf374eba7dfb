/*
 * Gives the built-in apps' array resources fixed names in one place. Most categories have a plain
 * array and a matching _key array, each taken straight from R.array, so the table holds no values
 * of its own.
 */
package com.valvavio.launcher.model;

import com.valvavio.launcher.R;

/**
 * The array resources that list each built-in app's names (res/values/arrays.xml), as DefaultAppList
 * reads them.
 */
public final class ResourceIds {

    /**
     * Never instantiated; only the nested class's static fields are read.
     */
    private ResourceIds() {}

    /**
     * The nested class is named string, but every field holds an R.array id, so lookups have to
     * use the array resource calls, not the string ones.
     */
    public static final class string {
        /**
         * Most fields come in pairs named packageapp_X and packageapp_X_key. Adding a category
         * means adding both arrays to the resources and both fields here, or the R.array reference
         * will not compile.
         */
        public static final int packageapp_gallery = R.array.packageapp_gallery;
        public static final int packageapp_gallery_key = R.array.packageapp_gallery_key;
        public static final int packageapp_camera = R.array.packageapp_camera;
        public static final int packageapp_camera_key = R.array.packageapp_camera_key;
        public static final int packageapp_im = R.array.packageapp_im;
        public static final int packageapp_im_key = R.array.packageapp_im_key;
        /**
         * The setting entry has only its _key field here, with no plain array next to it.
         */
        public static final int packageapp_setting_key = R.array.packageapp_setting_key;
        /**
         * The plain field carries OEM in its name while its neighbour is packageapp_music_key, so
         * a search by the shared stem finds only one of the two.
         */
        public static final int packageapp_OEM_music = R.array.packageapp_OEM_music;
        public static final int packageapp_music_key = R.array.packageapp_music_key;
        public static final int packageapp_contact = R.array.packageapp_contact;
        public static final int packageapp_contact_key = R.array.packageapp_contact_key;
        public static final int packageapp_phone = R.array.packageapp_phone;
        public static final int packageapp_phone_key = R.array.packageapp_phone_key;
        public static final int packageapp_mms = R.array.packageapp_mms;
        public static final int packageapp_mms_key = R.array.packageapp_mms_key;
        public static final int packageapp_browser = R.array.packageapp_browser;
        public static final int packageapp_browser_key = R.array.packageapp_browser_key;
        public static final int packageapp_theme = R.array.packageapp_theme;
        public static final int packageapp_theme_key = R.array.packageapp_theme_key;
        /**
         * The same naming pattern as music: packageapp_OEM_store stands next to
         * packageapp_store_key.
         */
        public static final int packageapp_OEM_store = R.array.packageapp_OEM_store;
        public static final int packageapp_store_key = R.array.packageapp_store_key;
        public static final int packageapp_map = R.array.packageapp_map;
        public static final int packageapp_map_key = R.array.packageapp_map_key;
        public static final int packageapp_recorder = R.array.packageapp_recorder;
        public static final int packageapp_recorder_key = R.array.packageapp_recorder_key;
        public static final int packageapp_radio = R.array.packageapp_radio;
        public static final int packageapp_radio_key = R.array.packageapp_radio_key;
        public static final int packageapp_calendar = R.array.packageapp_calendar;
        public static final int packageapp_calendar_key = R.array.packageapp_calendar_key;
        public static final int packageapp_calculator = R.array.packageapp_calculator;
        public static final int packageapp_calculator_key = R.array.packageapp_calculator_key;
        public static final int packageapp_torch = R.array.packageapp_torch;
        public static final int packageapp_torch_key = R.array.packageapp_torch_key;
        public static final int packageapp_clock = R.array.packageapp_clock;
        public static final int packageapp_clock_key = R.array.packageapp_clock_key;
        public static final int packageapp_scanner = R.array.packageapp_scanner;
        public static final int packageapp_scanner_key = R.array.packageapp_scanner_key;
        public static final int packageapp_security = R.array.packageapp_security;
        public static final int packageapp_security_key = R.array.packageapp_security_key;
        public static final int packageapp_weather = R.array.packageapp_weather;
        public static final int packageapp_weather_key = R.array.packageapp_weather_key;
        public static final int packageapp_compass = R.array.packageapp_compass;
        public static final int packageapp_compass_key = R.array.packageapp_compass_key;
        public static final int packageapp_filemanager = R.array.packageapp_filemanager;
        public static final int packageapp_filemanager_key = R.array.packageapp_filemanager_key;
        public static final int packageapp_email = R.array.packageapp_email;
        public static final int packageapp_email_key = R.array.packageapp_email_key;
        public static final int packageapp_download = R.array.packageapp_download;
        public static final int packageapp_download_key = R.array.packageapp_download_key;
        public static final int packageapp_battery = R.array.packageapp_battery;
        public static final int packageapp_battery_key = R.array.packageapp_battery_key;
        /**
         * stk is used as the resource names it, in lower case like the other stems.
         */
        public static final int packageapp_stk = R.array.packageapp_stk;
        public static final int packageapp_stk_key = R.array.packageapp_stk_key;
        public static final int packageapp_video = R.array.packageapp_video;
        public static final int packageapp_video_key = R.array.packageapp_video_key;
        public static final int packageapp_update = R.array.packageapp_update;
        public static final int packageapp_update_key = R.array.packageapp_update_key;
        public static final int packageapp_gamecenter = R.array.packageapp_gamecenter;
        public static final int packageapp_gamecenter_key = R.array.packageapp_gamecenter_key;
        public static final int packageapp_note = R.array.packageapp_note;
        public static final int packageapp_note_key = R.array.packageapp_note_key;
        public static final int packageapp_search = R.array.packageapp_search;
        public static final int packageapp_search_key = R.array.packageapp_search_key;
        /**
         * The launcher's own settings entry follows the same name-and-key pattern as the outside
         * apps.
         */
        public static final int packageapp_launchersettings = R.array.packageapp_launchersettings;
        public static final int packageapp_launchersettings_key = R.array.packageapp_launchersettings_key;
        public static final int packageapp_cleaner = R.array.packageapp_cleaner;
        public static final int packageapp_cleaner_key = R.array.packageapp_cleaner_key;
        public static final int packageapp_datameter = R.array.packageapp_datameter;
        public static final int packageapp_datameter_key = R.array.packageapp_datameter_key;
        public static final int packageapp_wallpaper = R.array.packageapp_wallpaper;
        public static final int packageapp_wallpaper_key = R.array.packageapp_wallpaper_key;
        /**
         * These are generated resource ids, which can change between builds, so they fit lookups
         * at run time but not values saved to preferences or the database.
         */
        public static final int packageapp_feedback = R.array.packageapp_feedback;
        public static final int packageapp_feedback_key = R.array.packageapp_feedback_key;
    }
}
