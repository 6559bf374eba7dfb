/*
 * Fetches pages of themes from the remote API over a Volley queue and merges them with themes
 * already stored in the local database. Construction builds the HTTP user agent, creates and
 * starts the queue, and registers a data provider with ThemeApi that reports the app's package
 * name, its version name and the device's ANDROID_ID. requestThemes adds a request built by
 * ThemeApi to the queue. Its response callback replaces each remote entry whose theme id is
 * already stored locally with the stored item, marks the rest online and passes the list to the
 * listener. One instance is shared and holds the first caller's context.
 */
package com.valvavio.theme.model.image;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.net.http.AndroidHttpClient;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.valvavio.theme.model.ItemInfo;
import com.valvavio.theme.model.ThemeItem;
import com.valvavio.theme.model.ThemeManager;
import com.valvavio.theme.model.dao.impl.ThemeDaoImpl;
import com.valvavio.theme.model.remote.ThemeApi;
import com.valvavio.theme.util.Logger;
import com.valvavio.theme.util.Logger.LogTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineThemeModel {
    private static final LogTag log = new LogTag("OnlineThemeModel");
    private static OnlineThemeModel instance;
    private final String userAgent = "ZIWA-API";
    private RequestQueue requestQueue;
    private Context context;

    private OnlineThemeModel(Context context) {
        this.context = context;
        // If http.agent is unset, the default makes both strings equal and the agent is just
        // ZIWA-API; with a system value X it becomes "ZIWA-API; X".
        String systemAgent = System.getProperty("http.agent", userAgent);
        if (!systemAgent.equals(userAgent)) {
            systemAgent = userAgent + "; " + systemAgent;
        }
        HttpClientStack stack = new HttpClientStack(AndroidHttpClient.newInstance(systemAgent));
        requestQueue = Volley.newRequestQueue(context, stack);
        requestQueue.start();
        ThemeApi.setDataProvider(new ItemInfo() {
            @Override
            public String getTitle() {
                return OnlineThemeModel.this.context.getPackageName();
            }

            @Override
            public String getAuthor() {
                try {
                    // Returns the installed version name of this app's own package, or null when
                    // the package lookup fails.
                    return OnlineThemeModel.this.context.getPackageManager()
                            .getPackageInfo(getTitle(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    return null;
                }
            }

            @Override
            public String getPath() {
                return Settings.Secure.getString(OnlineThemeModel.this.context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        });
    }

    public static OnlineThemeModel getInstance(Context context) {
        if (instance == null) {
            synchronized (OnlineThemeModel.class) {
                instance = new OnlineThemeModel(context);
            }
        }
        return instance;
    }

    public void requestThemes(final long requestCount, int pageSize, ThemeManager.SortField sortField,
                              ThemeManager.SortOrder sortOrder, final ThemeManager.ThemeLoadListener listener) {
        // requestCount is passed back unchanged in onThemesLoaded, tying each result list to the
        // request that produced it.
        JsonObjectRequest request = ThemeApi.fetchThemes(requestCount, pageSize, sortField, sortOrder,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.logDebug(log, "Success: " + response.toString());
                        // Volley delivers this callback on the main thread by default, so the
                        // local lookup runs there. The map is rebuilt on every response, so it
                        // reflects the database when the response arrives.
                        HashMap<String, ThemeItem> localMap = getLocalThemeMap();
                        try {
                            JSONArray array = response.getJSONArray("result");
                            List<ThemeItem> result = new ArrayList<>(array.length());
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                ThemeItem item = ThemeItem.fromJson(obj);
                                // Entries that fromJson cannot turn into an item are dropped. For
                                // example, three entries, one unparseable and one already stored,
                                // give two items: the stored one and one marked online.
                                if (item != null) {
                                    String key = item.getThemeId();
                                    if (localMap.containsKey(key)) {
                                        item = localMap.get(key);
                                    } else {
                                        item.setOnline(true);
                                    }
                                    result.add(item);
                                }
                            }
                            listener.onThemesLoaded(requestCount, result);
                        } catch (JSONException e) {
                            Logger.logError(log, "Parse Response Error: " + e.getLocalizedMessage());
                            // A missing result array or a malformed entry aborts the whole page:
                            // no partial list is delivered, only onError.
                            listener.onError(e.getLocalizedMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.logDebug(log, "Error: " + error.toString());
                        listener.onError(error.toString());
                    }
                });
        Logger.logDebug(log, "Request : " + request.toString());
        requestQueue.add(request);
    }

    /**
     * Indexes every stored theme by theme id; with duplicate ids the later item in the DAO's list
     * wins, and a null or empty list gives an empty map.
     */
    private HashMap<String, ThemeItem> getLocalThemeMap() {
        ThemeDaoImpl dao = ThemeDaoImpl.getInstance(context);
        List<ThemeItem> localList = dao.findAll();
        HashMap<String, ThemeItem> localMap = new HashMap<>();
        if (localList != null && localList.size() > 0) {
            for (ThemeItem item : localList) {
                String key = item.getThemeId();
                localMap.put(key, item);
            }
        }
        return localMap;
    }
}
