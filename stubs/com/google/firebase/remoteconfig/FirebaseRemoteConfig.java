// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry
// serves. The values start as the defaults from an XML resource (<defaultsMap><entry><key/><value/>
// </entry>...); a fetch asks the stand-in server (stub.firebase.FirebaseStandIn: "remote_config" of
// the file named by the system property "firebase"), and activateFetched() makes what it fetched the
// values returned, as Firebase does.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import stub.firebase.FirebaseStandIn;

public class FirebaseRemoteConfig {
    public static final int LAST_FETCH_STATUS_SUCCESS = -1;
    public static final int LAST_FETCH_STATUS_NO_FETCH_YET = 0;
    public static final int LAST_FETCH_STATUS_FAILURE = 1;

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;
    private FirebaseRemoteConfigSettings settings;
    private int lastFetchStatus = LAST_FETCH_STATUS_NO_FETCH_YET;
    private long fetchTimeMillis = -1;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * The settings are only stored and nothing here reads them, so developer mode does not change
     * fetching as it does in Firebase.
     */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public void setDefaults(int resourceId) {
        defaults.clear();
        try (XmlResourceParser parser = application().getResources().getXml(resourceId)) {
            String tag = null, key = null;
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (e == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (e == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (e == XmlPullParser.TEXT && "value".equals(tag) && key != null) {
                    defaults.put(key, parser.getText().trim());
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("remote config defaults " + resourceId, e);
        }
    }

    /** Fetches the server's values; they take effect after activateFetched(). */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        // The fetch runs at once on the caller's thread and ignores cacheExpirationSeconds,
        // whereas Firebase fetches asynchronously and answers from its cache or throttles until
        // that expiration has passed.
        try {
            JSONObject values = FirebaseStandIn.values().optJSONObject("remote_config");
            Map<String, String> map = new HashMap<>();
            if (values != null) {
                for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, values.getString(key));
                }
            }
            synchronized (this) {
                fetched = map;
                lastFetchStatus = LAST_FETCH_STATUS_SUCCESS;
                fetchTimeMillis = System.currentTimeMillis();
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            synchronized (this) {
                lastFetchStatus = LAST_FETCH_STATUS_FAILURE;
            }
            return Tasks.forException(e);
        }
    }

    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active.clear();
        active.putAll(fetched);
        fetched = null;
        return true;
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        final int status = lastFetchStatus;
        final long time = fetchTimeMillis;
        return new FirebaseRemoteConfigInfo() {
            public long getFetchTimeMillis() {
                return time;
            }

            public int getLastFetchStatus() {
                return status;
            }
        };
    }

    public boolean getBoolean(String key) {
        // Only "true", in any letter case, gives true here; Firebase also reads values such as
        // "1", "yes" or "on" as true.
        return Boolean.parseBoolean(value(key));
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(value(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getString(String key) {
        String value = value(key);
        return value == null ? "" : value;
    }

    private synchronized String value(String key) {
        return active.containsKey(key) ? active.get(key) : defaults.get(key);
    }

    /** Firebase finds the application by its own start-up provider; here, the running application. */
    private static Context application() throws Exception {
        return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    }
}
