// Stand-in for the BatMobi ad SDK (com.batmobi), which no registry serves. The launcher reads its
// name and version, which it sends to its server as the ad SDK's version; the ad plug-in loads
// native ads through it. The ads come from the JSON file named by the system property "batmobi"
// (a list of {campId, name, packageName, icon, description, size, installs, appType, storeRating,
// url}); without one a load answers with an error.
package com.batmobi;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class BatmobiLib {
    static Context context;

    private BatmobiLib() {}

    public static String getSdkName() {
        return "batmobi";
    }

    public static String getSdkVersion() {
        return "0";
    }

    public static void init(Context ctx, String appKey, BatAdConfig config) {
        context = ctx.getApplicationContext();
    }

    /** Answers the build's listener with the file's ads (at most the number asked for), or an error. */
    public static void load(BatAdBuild build) {
        String file = System.getProperty("batmobi");
        try {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8));
            List<Object> ads = new ArrayList<>();
            for (int i = 0; i < array.length() && i < build.adsNum; i++) {
                JSONObject o = array.getJSONObject(i);
                ads.add(new Ad(o.optString("campId"), o.optString("name"), o.optString("packageName"),
                        o.optString("icon"), o.optString("description"), o.optString("size"),
                        o.optString("installs"), o.optString("appType"), (float) o.optDouble("storeRating", 0),
                        o.optString("url")));
            }
            build.listener.onAdLoadFinish(new BatNativeAd(ads));
        } catch (Exception e) {
            build.listener.onAdError(new AdError("no ads: " + e.getMessage()));
        }
    }
}
