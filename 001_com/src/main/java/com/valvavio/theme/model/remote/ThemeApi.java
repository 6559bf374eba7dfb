/*
 * Builds Volley GET requests for the remote theme list. The server base address is resolved once
 * per process, and the first non-empty line of a file in the launcher folder can replace it. The
 * query string combines the caller's arguments with three values read from the static ItemInfo set
 * through setDataProvider, so setDataProvider must run before any request is built. The returned
 * requests are not queued here, so the caller has to add them to a RequestQueue before they are
 * sent.
 */
package com.valvavio.theme.model.remote;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.valvavio.theme.model.ItemInfo;
import com.valvavio.theme.model.ThemeManager;
import com.valvavio.theme.util.Logger;
import com.valvavio.theme.util.ThemeFolders;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONObject;

public class ThemeApi {
    private static final Logger.LogTag log = new Logger.LogTag("NetworkHelper");

    /**
     * Default base address, which resolveServerUrl may overwrite once from the config file. The
     * query path is appended directly after it, so a trailing slash here would give a doubled
     * slash before v1.
     */
    public static String serverUrl = "http://api.theme-server.example";

    public static String serverFileName = "server.txt";
    /**
     * Set at the start of the first resolveServerUrl call, so the file is read at most once, even
     * when it is missing, empty or fails to read. Later calls just return serverUrl.
     */
    private static boolean serverResolved = false;

    /**
     * Source of the channel (getTitle), version (getAuthor) and user (getPath) query values. While
     * it is null, buildThemeUrl throws NullPointerException.
     */
    private static ItemInfo dataProvider;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is called twice here. A null manager or a null active network gives
        // false rather than throwing.
        return connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable();
    }

    public static void setDataProvider(ItemInfo dataProvider) {
        ThemeApi.dataProvider = dataProvider;
    }

    /**
     * Uses fixed defaults: null language and artist, page 0, density xxhdpi and category "1". For
     * example, count 20 with NAME and ASC gives a query that starts with "l=zh&dip=xxhdpi" and
     * ends with "e=1&g=0&p=<time>&n=20&s=title&o=asc".
     */
    public static JsonObjectRequest fetchThemes(long time, int count, ThemeManager.SortField sortField, ThemeManager.SortOrder sortOrder, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return createThemeRequest(null, 0, "xxhdpi",
                null, "1", time, count, sortField, sortOrder, listener, errorListener);
    }

    public static JsonObjectRequest createThemeRequest(String language, int page, String density,
                                                       String artist, String cat, long updateTime,
                                                       int count, ThemeManager.SortField sortField,
                                                       ThemeManager.SortOrder sortOrder,
                                                       Response.Listener<JSONObject> listener,
                                                       Response.ErrorListener errorListener) {
        // The URL, server address included, is fixed when the request is built, so a later change
        // to serverUrl does not affect this request. The first build also runs resolveServerUrl's
        // file read on the calling thread.
        String url = buildThemeUrl(language, page, density, artist, cat, updateTime, count, sortField, sortOrder);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, "", listener, errorListener);
        return request;
    }

    // The first non-empty line of the config file, if present, overrides the default server address.
    public static String resolveServerUrl() {
        if (serverResolved) {
            return serverUrl;
        }
        serverResolved = true;
        BufferedReader bufferedReader = null;
        try {
            File file = new File(ThemeFolders.getLauncherFolder() + File.separator + serverFileName);
            if (file.exists()) {
                bufferedReader = new BufferedReader(new FileReader(file));
                String ip = bufferedReader.readLine();
                // Only lines that are exactly empty are skipped. A line of spaces is taken as the
                // address as it is, since nothing is trimmed.
                while (ip != null && "".equals(ip)) {
                    ip = bufferedReader.readLine();
                }
                // Reaching the end of the file, or a file holding only empty lines, leaves the
                // default address in place.
                if (ip != null && !"".equals(ip)) {
                    Logger.logDebug(log, "Find Theme IP in Config file: " + file + " ----->" + ip);
                    serverUrl = ip;
                }
            }
        } catch (IOException e) {
            Logger.logError(log, "Exception in get Server Url: " + e.getLocalizedMessage());
        } finally {
            // The reader is closed in finally, so it is released whether reading succeeded or
            // threw; a failure to close is only logged.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e1) {
                    Logger.logError(log, "Error in close reader : " + e1.getLocalizedMessage());
                }
            }
        }
        return serverUrl;
    }

    /**
     * Builds the query string by plain concatenation; channel, version, user and artist values are
     * URL-encoded, the others are appended as given. Null language and density fall back to "zh" and "xxhdpi"; null
     * version, user and category are sent as empty values, while null channel and artist are left
     * out entirely.
     */
    private static String buildThemeUrl(String language, int page, String density,
            String artist, String cat, long updateTime, int count, ThemeManager.SortField sortField, ThemeManager.SortOrder sortOrder) {
        StringBuilder builder = new StringBuilder();
        // Parameters come out in a fixed order: l, dip, ch, v, u, e, g, d, p, n, s, o. The ch and
        // d pairs are left out when their value is null, and every pair except the last ends with
        // '&'.
        builder.append(resolveServerUrl()).append("/v1/themes?");
        if (language != null) {
            builder.append(SortParams.languageKey).append("=").append(language).append('&');
        } else {
            builder.append(SortParams.languageKey).append("=").append("zh").append('&');
        }
        if (density != null) {
            builder.append(SortParams.densityKey).append("=").append(density).append('&');
        } else {
            builder.append(SortParams.densityKey).append("=").append("xxhdpi").append('&');
        }
        String channel = dataProvider.getTitle();
        if (channel != null) {
            builder.append(SortParams.channelKey).append("=").append(Uri.encode(channel)).append('&');
        }
        String version = dataProvider.getAuthor();
        if (version != null) {
            builder.append(SortParams.versionKey).append("=").append(Uri.encode(version)).append("&");
        } else {
            builder.append(SortParams.versionKey).append("=").append("&");
        }
        String user = dataProvider.getPath();
        if (user != null) {
            builder.append(SortParams.userKey).append("=").append(Uri.encode(user)).append("&");
        } else {
            builder.append(SortParams.userKey).append("=").append("&");
        }
        if (cat != null) {
            builder.append(SortParams.categoryKey).append("=").append(cat).append("&");
        } else {
            builder.append(SortParams.categoryKey).append("=").append("&");
        }
        // The page is always sent, even when it is 0.
        builder.append(SortParams.pageKey).append("=").append(page).append('&');
        if (artist != null) {
            builder.append(SortParams.artistKey).append("=").append(Uri.encode(artist)).append('&');
        }
        // The order goes as its lower-case wire value, e.g. DESC gives "o=desc".
        builder.append(SortParams.timeKey).append("=").append(updateTime).append('&')
                .append(SortParams.countKey).append("=").append(count).append('&')
                .append(SortParams.sortKey).append("=").append(SortParams.sortName(sortField)).append('&')
                .append(SortParams.orderKey).append("=").append(SortParams.orderName(sortOrder));
        return builder.toString();
    }
}
