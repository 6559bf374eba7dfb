// Stand-in for the Umeng feedback SDK's FeedbackAgent (com.umeng.fb.a_2, obfuscated), which no
// registry serves and whose server cannot be had. Only the members the app calls: b() the default
// conversation (kept by the store, c_2), c()/a(d) the user info kept in prefs "umeng_fb", d() sends
// it. Everything goes to the stand-in server's feedback endpoint: config.json's config_upgrade_ip
// (the launcher's server) + "feedback", POSTed as JSON.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvavio.launcher.model.external.ExternalConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class a_2 {
    private final Context context;

    public a_2(Context context) {
        this.context = context.getApplicationContext();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("umeng_fb", Context.MODE_PRIVATE);
    }

    /** The default conversation: the one kept under its id, or a new one. */
    public com.umeng.fb.b.a_2 b() {
        String id = prefs().getString("conversation", null);
        if (id == null) {
            id = "C" + UUID.randomUUID();
            prefs().edit().putString("conversation", id).apply();
        }
        return com.umeng.fb.b.c_2.a(context).b(id);
    }

    /** The saved user info, or null. */
    public com.umeng.fb.b.d c() {
        String json = prefs().getString("contact", null);
        if (json == null) {
            return null;
        }
        Map<String, String> contact = new HashMap<>();
        try {
            JSONObject o = new JSONObject(json);
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String k = keys.next();
                contact.put(k, o.getString(k));
            }
        } catch (JSONException e) {
            return null;
        }
        com.umeng.fb.b.d info = new com.umeng.fb.b.d();
        info.a(contact);
        return info;
    }

    public void a(com.umeng.fb.b.d info) {
        Map<String, String> contact = info.c();
        prefs().edit().putString("contact", new JSONObject(contact == null ? new HashMap<String, String>() : contact).toString()).apply();
    }

    /** Sends the user info to the server (blocks: the app calls it off the main thread). */
    public boolean d() {
        com.umeng.fb.b.d info = c();
        try {
            return a(new JSONObject().put("contact", new JSONObject(info == null || info.c() == null
                    ? new HashMap<String, String>() : info.c())));
        } catch (JSONException e) {
            return false;
        }
    }

    /** POSTs the body to the feedback endpoint; true when the server answers code 0. */
    public static boolean a(JSONObject body) {
        HttpURLConnection c = null;
        try {
            String base = ExternalConfig.getString("config_upgrade_ip", "http://api.launcher.example/v1/");
            c = (HttpURLConnection) new URL(base + "feedback").openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() != 200) {
                return false;
            }
            try (InputStream in = c.getInputStream()) {
                java.io.ByteArrayOutputStream answer = new java.io.ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    answer.write(buf, 0, n);
                }
                return new JSONObject(answer.toString("UTF-8")).optInt("code", -1) == 0;
            }
        } catch (IOException | JSONException | RuntimeException e) {
            return false;
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }
}
