/*
 * Reads launcher settings from a system JSON file and then from a theme JSON under the app's files
 * directory, into static fields that other code reads. init keeps the first context and calls
 * loadConfigs, which parses both files once under a lock. Top-level array values fill the typed
 * lists and maps, an object value goes to parseZeroScreen, and any other value is kept as a string
 * for the typed getters. The theme file is parsed second, so its values replace the system ones
 * key by key; ignored components are the exception and accumulate.
 */
package com.valvavio.launcher.model.external;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.android.launcher3.LauncherConstants;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ExternalConfig {

    public static final Logger.LogTag TAG = new Logger.LogTag("ExternalConfig");
    /**
     * Set after both files are parsed, even if parsing failed, and never cleared, so later init
     * calls do not parse again.
     */
    private static boolean loaded = false;
    private static boolean loadFailed = false;
    /**
     * Path reported by getErrorConfigPath once a failure has been flagged.
     */
    private static String errorConfigPath = null;

    /**
     * Filled from the "zero_screen" object; both stay null when no config supplies it.
     */
    public static String zeroScreenPackage;
    public static String zeroScreenLayout;

    /**
     * Top-level keys whose value is neither an array nor an object, stored as strings; a later
     * file overwrites the same key.
     */
    private static HashMap<String, String> stringValues = new HashMap<>();
    /**
     * Seeded with the launcher's own activity and appended to from pref_hide_app in each file;
     * nothing here removes entries.
     */
    private static ArrayList<ComponentName> ignoredComponents = new ArrayList<>();
    public static ArrayList<ComponentName> hiddenWidgets = new ArrayList<>();
    public static ArrayList<Integer> settingsButtonIds = new ArrayList<>();
    public static HashMap<ComponentName, Integer> widgetPriorities = new HashMap<ComponentName, Integer>();
    /**
     * Insertion-ordered map from name to URL, so menu order follows the JSON array. A repeated
     * name keeps its first position but takes the last URL.
     */
    public static LinkedHashMap<String, String> popMenuBrowsers = new LinkedHashMap<String, String>();

    /**
     * default apps info
     */
    public static ArrayList<ComponentName> defaultUsageApps = new ArrayList<>();
    private static ArrayList<ComponentName> drawerInitialOrder = new ArrayList<>();
    /**
     * Set by the first init call. loadConfigs and getThemeKeys dereference it, so init must run
     * before either.
     */
    public static Context appContext;
    private static final Object lock = new Object();

    /**
     * The JsonStringList constants
     */
    private static final String KEY_ZERO_SCREEN = "zero_screen";

    /**
     * Each of these keys expects a JSON array and selects one case in parseConfigJson; given a
     * scalar value instead, the key is stored as a plain string.
     */
    private static final String KEY_PREFERENCE_HIDE_APP = "pref_hide_app";
    private static final String KEY_WIDGETS_PRIORITY = "config_widgets_priority";
    private static final String KEY_SETTINGS_BUTTON = "config_settings_button_v2";
    private static final String KEY_DEFAULT_USAGE_APPS = "config_array_default_usage_apps";
    private static final String KEY_APP_INIT_ORDER_IN_DRAWER = "config_array_initial_app_order_in_drawer";
    private static final String KEY_POPMENU_BROWSER_LIST = "config_popmenu_browser_list";

    /**
     * The Default Launcher res contant
     */
    public static final String DEFAULT_WORKSPACE_PATH = firstExistingPath("/system/etc/launcher/default_workspace.xml", LauncherConstants.FALLBACK_WORKSPACE_PATH);
    /**
     * Each path is fixed at class load: the system file when it exists, else the LauncherConstants
     * fallback when that exists, else an empty string.
     */
    public static final String DEFAULT_WORKSPACE_SINGLE_PATH = firstExistingPath("/system/etc/launcher/default_workspace_single.xml", LauncherConstants.FALLBACK_WORKSPACE_SINGLE_PATH);
    public static final String CONFIG_JSON_PATH = firstExistingPath("/system/etc/launcher/config.json", LauncherConstants.FALLBACK_CONFIG_JSON_PATH);

    public static final String EXTERNAL_RES_PATH = firstExistingPath("/system/etc/launcher/LauncherExternalRes.apk", LauncherConstants.FALLBACK_EXTERNAL_RES_PATH);

    /**
     * An empty result makes readFile fail to open it and return null, so that config simply
     * contributes nothing.
     */
    private static String firstExistingPath(String... paths) {
        if (paths != null) {
            for (String path : paths) {
                File file = new File(path);
                if (file.exists()) {
                    return path;
                }
            }
        }
        return "";
    }

    static {
        // Added before any config is read and never removed, so the launcher's own activity is
        // always in the ignored list.
        ignoredComponents.add(new ComponentName("com.valvavio.launcher", "com.android.launcher3.Launcher"));
    }

    /**
     * Later calls keep the first context, and once loading has finished they do nothing more.
     */
    public static void init(Context context) {
        if (appContext == null) {
            appContext = context;
        }
        loadConfigs();
    }

    /**
     * Checks the ignored list, which holds config entries and the launcher's own activity;
     * matching is left to ImageHelper.find with its flag set.
     */
    public static boolean isComponentHidden(ComponentName c) {
        return ImageHelper.find(ignoredComponents, c, true) != null;
    }

    /**
     * Rereads the theme file on every call. Returns its top-level keys, or an empty list when the
     * file is absent or is not valid JSON.
     */
    public static List<String> getThemeKeys() {
        String jsonString = readFile(appContext.getFilesDir().getPath() + File.separator + "currentTheme" + File.separator + appContext.getPackageName() + File.separator + "config.json");
        return parseKeys(jsonString);
    }

    /**
     * Each array key clears its target before filling it, so a theme array replaces the system
     * one. The lock stops two concurrent first calls from both parsing.
     */
    private static void loadConfigs() {
        synchronized (lock) {
            if (!loaded) {
                parseConfigJson(readFile(CONFIG_JSON_PATH));
                parseConfigJson(readFile(appContext.getFilesDir().getPath() + File.separator + "currentTheme" + File.separator + appContext.getPackageName() + File.separator + "config.json"));
                loaded = true;
            }
        }
    }

    /**
     * Returns the whole file decoded as UTF-8, reading 1024 bytes at a time. Returns null on any
     * failure, including a missing file or an empty path; errors are only printed.
     */
    private static String readFile(String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream inputStream = null;
        String result = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(name));
            byte[] buf = new byte[1024];
            for (int len; -1 != (len = inputStream.read(buf)); ) {
                out.write(buf, 0, len);
            }
            result = out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            try {
                out.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

        }

        return result;
    }

    private static boolean bothNotEmpty(String p, String q) {
        return !TextUtils.isEmpty(p) && !TextUtils.isEmpty(q);
    }

    /**
     * Handles only the "zero_screen" key, which needs both "package" and "layout". If "layout" is
     * missing, the package is already assigned when the exception is caught and logged. Returns
     * true only when both were read.
     */
    private static boolean parseZeroScreen(String key, JSONObject arrayFromJson) {
        boolean isAllow = false;
        try {
            if (arrayFromJson != null) {
                switch (key) {
                    case KEY_ZERO_SCREEN:
                        zeroScreenPackage = arrayFromJson.getString("package");
                        zeroScreenLayout = arrayFromJson.getString("layout");
                        isAllow = true;
                        break;

                }
            }

        } catch (Exception e) {
            Logger.error(TAG, "Json config parse FAILED! ERROR: " + e.getLocalizedMessage());
        }

        return isAllow;
    }

    /**
     * Null text from an unreadable file is ignored. Parsing stops at the first JSONException: keys
     * handled before it keep their values, the rest of that file is skipped, and loadFailed is
     * set.
     */
    private static void parseConfigJson(String jsonString) {
        if (jsonString == null)
            return;
        try {
            JSONObject json = new JSONObject(jsonString);
            Iterator<String> i = json.keys();
            while (i.hasNext()) {
                String key = i.next();
                // optJSONArray gives null for non-array values, which go to the object or string
                // branch below.
                JSONArray array = json.optJSONArray(key);
                if (array != null) {

                    switch (key) {
                        case KEY_POPMENU_BROWSER_LIST:

                            // Cleared first, so the file parsed last decides the whole list.
                            popMenuBrowsers.clear();

                            for (int j = 0; j < array.length(); j++) {
                                JSONObject arrayFromJson = array.optJSONObject(j);
                                if (arrayFromJson != null) {
                                    // getString throws when "name" or "url" is missing, which ends
                                    // the parse of the whole file. Entries with an empty name or
                                    // url are skipped instead.
                                    String p = arrayFromJson.getString("name");
                                    String q = arrayFromJson.getString("url");
                                    if (bothNotEmpty(p, q)) {
                                        popMenuBrowsers.put(p, q);
                                    }

                                } else {
                                    Logger.error(TAG, "Json config parse " + KEY_POPMENU_BROWSER_LIST + " error! ");
                                }
                            }
                            break;

                        case KEY_PREFERENCE_HIDE_APP:
                            // Only the widget list is cleared; ignored components from the earlier
                            // file stay.
                            hiddenWidgets.clear();
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject arrayFromJson = array.optJSONObject(j);
                                if (arrayFromJson != null) {
                                    String p = arrayFromJson.getString("package");
                                    String q = arrayFromJson.getString("class");
                                    // All three fields must be present, though any may be empty. A
                                    // non-empty "widget" hides that widget of the package, and a
                                    // non-empty package or class adds an ignored component.
                                    String widget = arrayFromJson.getString("widget");
                                    if (!TextUtils.isEmpty(widget)) {
                                        hiddenWidgets.add(new ComponentName(p, widget));
                                    }

                                    if (!TextUtils.isEmpty(p) || !TextUtils.isEmpty(q)) {
                                        ignoredComponents.add(new ComponentName(p, q));
                                    }

                                } else {
                                    Logger.error(TAG, "Json config parse in json array: " + key + " FAILED! Position: " + j);
                                }
                            }
                            break;

                        case KEY_WIDGETS_PRIORITY:
                            widgetPriorities.clear();

                            for (int j = 0; j < array.length(); j++) {
                                JSONObject arrayFromJson = array.optJSONObject(j);
                                if (arrayFromJson != null) {
                                    String p = arrayFromJson.getString("package");
                                    String q = arrayFromJson.getString("class");
                                    // getInt throws on a missing or non-numeric priority, which
                                    // ends the parse; a repeated component keeps the last
                                    // priority.
                                    Integer r = arrayFromJson.getInt("priority");
                                    widgetPriorities.put(new ComponentName(p, q), r);
                                } else {
                                    Logger.error(TAG, "Json config parse in json array: " + key + " FAILED! Position: " + j);
                                }
                            }
                            break;

                        case KEY_SETTINGS_BUTTON:
                            settingsButtonIds.clear();
                            for (int j = 0; j < array.length(); j++) {
                                // An element that is not a number throws and ends the parse.
                                int r = array.getInt(j);
                                settingsButtonIds.add(r);

                            }
                            break;

                        case KEY_DEFAULT_USAGE_APPS:
                            defaultUsageApps.clear();
                            for (int i1 = 0; i1 < array.length(); i1++) {
                                ComponentName app;
                                String s = array.getString(i1);
                                // unflattenFromString needs a "/" between package and class and
                                // expands a leading dot, so "pkg/.Main" becomes package pkg with
                                // class pkg.Main. Strings it cannot parse are skipped.
                                if ((app = ComponentName.unflattenFromString(s)) != null) {
                                    defaultUsageApps.add(app);
                                }
                            }
                            break;

                        case KEY_APP_INIT_ORDER_IN_DRAWER:
                            // Same format as the usage apps, and the array order is kept.
                            drawerInitialOrder.clear();
                            for (int i2 = 0; i2 < array.length(); i2++) {
                                ComponentName app;
                                String s = array.getString(i2);
                                if ((app = ComponentName.unflattenFromString(s)) != null) {
                                    drawerInitialOrder.add(app);
                                }
                            }
                            break;


                    }

                } else {
                    JSONObject arrayFromJson = json.optJSONObject(key);
                    if (arrayFromJson == null) {
                        //Common config
                        String value = json.optString(key);
                        // optString turns numbers and booleans into text, so true is stored as
                        // "true", which the typed getters parse back.
                        stringValues.put(key, value);
                    } else {
                        //KEY_ZERO_SCREEN
                        parseZeroScreen(key, arrayFromJson);
                    }
                }

            }
        } catch (JSONException e) {
            // The path recorded is the system config path, whichever of the two files failed.
            loadFailed = true;
            errorConfigPath = "/system/etc/launcher/config.json";
            Logger.error(TAG, "Json config parse FAILED! ERROR: " + e.getLocalizedMessage());
        }

    }

    private static List<String> parseKeys(String jsonString) {
        List<String> keyList = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject json = new JSONObject(jsonString);
                Iterator<String> i = json.keys();
                while (i.hasNext()) {
                    keyList.add(i.next());
                }
            }
        } catch (JSONException e) {
            Logger.error(TAG, "Json config parse FAILED! ERROR: " + e.getLocalizedMessage());
        }
        return keyList;
    }


    /**
     * Returns the live list, not a copy, so changes made by callers affect later reads.
     */
    public static ArrayList<ComponentName> getDrawerInitialOrder() {
        return drawerInitialOrder;
    }

    public static boolean isLoadFailed() {
        return loadFailed;
    }

    /**
     * Lets other loaders flag a failure with their own path.
     */
    public static void setErrorConfigPath(String path) {
        errorConfigPath = path;
        loadFailed = true;
    }

    /**
     * Empty string unless a failure has been flagged.
     */
    public static String getErrorConfigPath() {
        return loadFailed ? errorConfigPath : "";
    }

    /**
     * A stored empty string is returned as it is; only an absent key yields the default.
     */
    public static String getString(String key, String defaultValue) {
        String result = defaultValue;
        String v = stringValues.get(key);
        if (v != null) {
            result = v;
        }
        return result;
    }

    public static String getValue(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    /**
     * Boolean.valueOf is true only for "true" in any letter case, so a stored "1" or "yes" gives
     * false rather than the default.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        boolean result = defaultValue;
        String v = stringValues.get(key);
        if (v != null) {
            result = Boolean.valueOf(v);
        }
        return result;
    }

    /**
     * For example, "12" gives 12, while "1.5" or an empty string throws, is logged, and leaves the
     * default.
     */
    public static int getInt(String key, int defaultValue) {
        int result = defaultValue;
        String v = stringValues.get(key);
        if (v != null) {
            try {
                result = Integer.valueOf(v);
            } catch (NumberFormatException e) {
                Logger.error(TAG, "Config: " + key + " type of value is ERROR!");
            }
        }
        return result;
    }

    /**
     * Float.valueOf also accepts forms like "1e3"; text it cannot parse is logged and the default
     * is returned.
     */
    public static float getFloat(String key, float defaultValue) {
        float result = defaultValue;
        String v = stringValues.get(key);
        if (v != null) {
            try {
                result = Float.valueOf(v);
            } catch (NumberFormatException e) {
                Logger.error(TAG, "Config: " + key + " type of value is ERROR!");
            }
        }
        return result;
    }
}
