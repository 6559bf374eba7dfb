/*
 * Builds and sends the device registration request and stores the uid the server returns. access
 * first looks up a stored uid: without one it sends the full device profile and ad config, with
 * one it sends only values that changed since the last full registration. Gson leaves null fields
 * out, so unchanged values drop out of the JSON. The custom parseNetworkResponse saves the
 * response headers in UpgradeUtils before onResponse runs, and onResponse reads the Date and
 * Expire headers from there to fill the new table row through InfoHelper.updateDb.
 */
package com.android.launcher3.upgrade;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.launcher3.plugin.config.AdConfig;
import com.android.launcher3.plugin.config.AdConfigFactory;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.valvavio.launcher.model.LauncherPrefs;
import com.valvavio.launcher.model.external.ExternalConfig;
import com.valvavio.launcher.model.external.ImageHelper;
import com.valvavio.launcher.model.external.Logger;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterInfo extends Info {
    private Logger.LogTag TAG = new Logger.LogTag("RegisterInfo");
    /**
     * Gets registerSucess only after the database insert and registerFail only from
     * onErrorResponse.
     */
    RegisterCallback mRegisterCallback;

    public RegisterInfo(Context context, RegisterCallback cb) {
        mRegisterCallback = cb;
        mContext = context;
    }

    private String getIdh() {
        return checkString(ExternalConfig.getString("config_supporter", ""));
    }

    private String getDpi(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }

    /**
     * Returns null unless the check on PHONE_STATE passes; any exception from the telephony call
     * is logged and also gives null.
     */
    private String getImsi(Context context) {
        try {
            if (com.example.captain_miao.grantap.b.b_2.a(mContext, ImageHelper.PHONE_STATE)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return checkString(tm.getSubscriberId());
            } else {
                return null;
            }
        } catch (Exception e){
            Logger.error(TAG,e.toString(),new Throwable());
            return null;
        }
    }

    private String getAndroid_id(Context context) {
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return checkString(android_id);
    }

    private String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    private String getRegion(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    private String getSdkVersionCode() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    private String getBrand() {
        return Build.BRAND;
    }

    private String getModel() {
        return Build.MODEL;
    }

    /**
     * Screen size in pixels as text, e.g. a 1080 by 1920 display gives "1080 * 1920".
     */
    private String getLcd(Context context) {
        int w = context.getResources().getDisplayMetrics().widthPixels;
        int h = context.getResources().getDisplayMetrics().heightPixels;
        return String.valueOf(w) + " * " + String.valueOf(h);
    }

    private String getImei(Context context) {
        try {
            if (com.example.captain_miao.grantap.b.b_2.a(mContext, ImageHelper.PHONE_STATE)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return checkString(tm.getDeviceId());
            } else {
                return null;
            }
        } catch (Exception e){
            Logger.error(TAG,e.toString(),new Throwable());
            return null;
        }

    }


    /**
     * Reads the same device id as getImei and appends ":2", so an id X gives "X:2"; a null id
     * becomes "null:2" before checkString.
     */
    private String getImei2(Context context) {
        try {
            if (com.example.captain_miao.grantap.b.b_2.a(mContext, ImageHelper.PHONE_STATE)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return checkString(tm.getDeviceId() + ":2");
            } else {
                return null;
            }
        } catch (Exception e){
            Logger.error(TAG,e.toString(),new Throwable());
            return null;
        }

    }

    /**
     * A fresh random value on every call, so each full registration sends a different aid.
     */
    private String getUuid() {
        return UUID.randomUUID().toString();
    }

    private String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }


    private String getSimSerialNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return checkString(tm.getSimSerialNumber());
    }

    /**
     * Folds three identifiers into one UUID: the android id hash forms the high 64 bits, and the
     * low 64 bits take the device id hash shifted into the upper half ORed with the SIM serial
     * hash. Prefixing with "" turns a null into the text "null" instead of throwing.
     */
    private String getMyUUID(Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String deviceId = deviceUuid.toString();
        return checkString(deviceId);
    }

    /**
     * Returns null when the package lookup fails.
     */
    private String getVesionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // 获取packagemanager的实例
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            String version = null;
            if (packInfo != null) {
                version = packInfo.versionName;
                return version;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Gives the numeric versionCode as text, e.g. 42 becomes "42"; null when the package lookup
     * fails.
     */
    private String getVesionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // 获取packagemanager的实例
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            String version = null;
            if (packInfo != null) {
                int versionCode = packInfo.versionCode;
                version = String.valueOf(versionCode);
                return version;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }


    @Override
    void access(RequestQueue requestQueue) {

        Gson gson = new Gson();
        RegisterConfig config = new RegisterConfig();
        // Chooses between a full and a delta registration; a null uid is also left out of the
        // JSON.
        config.uid = InfoHelper.getInstance().getUid();
        if (config.uid == null) {
            config.base = new RegisterBase(mContext, true);
            config.others = new RegisterOthers(true);
        } else {
            config.base = new RegisterBase(mContext, false);
            config.others = new RegisterOthers(false);
        }
        String s = gson.toJson(config);
        Logger.debug(TAG, "access gson.toJson ==" + s);

        // The anonymous subclass sets JSON headers and replaces response parsing; this object
        // serves as both the success and the error listener.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, UrlRegister,
                s,
                this,
                this) {


            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }

            @Override
            public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    Logger.debug(TAG, "parseNetworkResponse ==" + response);
                    // Decodes the body with the charset named in the headers, falling back to
                    // utf-8.
                    String jsonString = new String(response.data,HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    // Must happen here, before onResponse, since onResponse reads Date and Expire
                    // from this shared static map; a later response overwrites it.
                    UpgradeUtils.mResponseHeaders = response.headers;
                    return Response.success(new JSONObject(jsonString),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }
        };


        requestQueue.add(request);

    }

    @Override
    public void onResponse(JSONObject response) {
        Logger.debug(TAG, "REGISTER or Report " + " response:       " + response);
        try {
            RegisterResponse registerResponse = (RegisterResponse) parseResponseJson(response);
            if (registerResponse != null) {
                // Only code 0 with a non-empty uid stores anything; other codes, an empty uid, a
                // JSON error or a failed insert are just logged and never call registerFail.
                if (registerResponse.code == 0) {
                    if (registerResponse.result.uid != null && registerResponse.result.uid.length() > 0) {
                        ContentValues values = new ContentValues();
                        values.put("uid", registerResponse.result.uid);
                        // servertime and outOfDateTime come from this response's Date and Expire
                        // headers via parseDateAsEpoch; TimeTickReceiver later compares
                        // outOfDateTime with the clock.
                        values.put("servertime", parseDateAsEpoch(UpgradeUtils.mResponseHeaders.get("Date")));
                        values.put("outOfDateTime", parseDateAsEpoch(UpgradeUtils.mResponseHeaders.get("Expire")));
                        values.put("lastRegisterRequestTime", UpgradeUtils.getCurrentTimeInMillis());
                        // The new row starts with lastUpdateRequestTime at -1, while both
                        // lastRegisterRequestTime and modified get the current time.
                        values.put("lastUpdateRequestTime", -1);
                        values.put("modified", UpgradeUtils.getCurrentTimeInMillis());
                        if (InfoHelper.getInstance().updateDb(values)) {
                            if (mRegisterCallback != null) {
                                mRegisterCallback.registerSucess();
                            }
                            Logger.debug(TAG, "register insert saving user id:" + registerResponse.result.uid + "..." + registerResponse.result.ot);
                        } else {
                            Logger.debug(TAG, "register insert database fail");
                        }
                    } else {
                        Logger.debug(TAG, "register insert invalid uid");
                    }

                } else {
                    Logger.debug(TAG, "registerResponse code :" + "failure");
                }
            }
        } catch (JSONException e) {
            Logger.debug(TAG, e.getMessage());
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (mRegisterCallback != null) {
            mRegisterCallback.registerFail();
        }
        if (error != null) {
            Logger.debug(TAG, "onErrorResponse: " + error.getMessage());
        }
    }

    @Override
    ResponseInfo parseResponseJson(JSONObject response) throws JSONException {
        RegisterResponse registerResponse = null;
        if (response != null) {
            registerResponse = new RegisterResponse();
            registerResponse.code = response.getInt(registerResponse.CODE);
            registerResponse.message = response.getString(registerResponse.MESSAGE);
            Object result = response.get(registerResponse.RESULT);
            if (result!=null&&result instanceof JSONObject){
                JSONObject jsonResult = (JSONObject) result;
                registerResponse.result.uid = jsonResult.getString(registerResponse.result.UID);
                registerResponse.result.isnew = jsonResult.getBoolean(registerResponse.result.ISNEW);
            }
        }
        return registerResponse;
    }


    class RegisterResponse extends ResponseInfo {
        public final static String CODE = "code";
        public final static String MESSAGE = "message";
        public final static String RESULT = "result";
        /**
         * Defaults to 1, so a response counts as success only when the server sends code 0.
         */
        int code = 1;
        String message = null;
        Result result = new Result();

        class Result {
            public final static String UID = "uid";
            public final static String ISNEW = "isnew";
            public final static String TIME = "time";
            public final static String OT = "ot";
            String uid = null;
            boolean isnew = false;
            long time = -1;
            long ot = -1;

            @Override
            public String toString() {
                return "Result{" +
                        "uid='" + uid + '\'' +
                        ", isnew=" + isnew +
                        ", time=" + time +
                        ", ot=" + ot +
                        '}';
            }
        }

        @Override
        public String toString() {
            return "RegisterResponse{" +
                    "code=" + code +
                    ", message='" + message + '\'' +
                    ", result=" + result +
                    '}';
        }
    }


    /**
     * Serialized by Gson as the request body with the fields base, uid and others.
     */
    public class RegisterConfig {

        RegisterBase base;
        String uid;
        RegisterOthers others;
    }

    /**
     * op is set on a first registration or when AdConfigFactory reports a changed config;
     * otherwise it stays null and is omitted. other is never assigned here, so it is always
     * omitted.
     */
    public class RegisterOthers {
        RegisterOther other;
        AdConfig op;

        public RegisterOthers(boolean newly) {
            if (newly) {
                op = AdConfigFactory.getAdConfig();
            } else if (AdConfigFactory.configChanged) {
                op = AdConfigFactory.getAdConfig();
            }
        }
    }

    public class RegisterOther {

    }

    public class RegisterBase {
        public String imsi;
        public String did;
        public String lang;
        public String reg;
        public String sdk;
        public String brand;
        public String mod;
        public String imei;
        public String imei2;
        public String aid;
        public String sp;
        public String vern;
        public String verc;
        public String vdor;
        public String ch;
        public String dpi;
        public String lcd;
        public String mac;
        /*for batmobi*/
        public String batch;
        public String token;
        public String adver;
        public String arn;


        /**
         * With newly true it fills every device field and saves language, region, SDK and app
         * version to LauncherPrefs. With newly false it fills each of those five only when it
         * differs from the saved value, so a locale change from "en" to "fr" sends just lang "fr".
         */
        public RegisterBase(Context context, boolean newly) {
            if (newly) {
                vdor = VendorManager.getInstance().getVendor(context);
                ch = VendorManager.getInstance().getChannel(context);
                dpi = getDpi(context);
                lcd = getLcd(context);
                imsi = getImsi(context);
                did = getAndroid_id(context);
                lang = getLanguage(context);
                reg = getRegion(context);
                sdk = getSdkVersionCode();
                brand = getBrand();
                mod = getModel();
                imei = getImei(context);
                imei2 = getImei2(context);
                aid = getUuid();
                sp = getIdh();
                vern = getVesionName(context);
                verc = getVesionCode(context);
                LauncherPrefs.getInstance().putString("launcher_lang", lang);
                LauncherPrefs.getInstance().putString("launcher_reg", reg);
                LauncherPrefs.getInstance().putString("launcher_sdk", sdk);
                LauncherPrefs.getInstance().putString("launcher_vern", vern);
                LauncherPrefs.getInstance().putString("launcher_verc", verc);
            } else {
                // A missing pref reads as "", so any non-empty current value counts as changed.
                if (!LauncherPrefs.getInstance().getString("launcher_lang", "").equals(getLanguage(context))) {
                    lang = getLanguage(context);
                }
                if (!LauncherPrefs.getInstance().getString("launcher_reg", "").equals(getRegion(context))) {
                    reg = getRegion(context);
                }
                if (!LauncherPrefs.getInstance().getString("launcher_sdk", "").equals(getSdkVersionCode())) {
                    sdk = getSdkVersionCode();
                }
                if (!LauncherPrefs.getInstance().getString("launcher_vern", "").equals(getVesionName(context))) {
                    vern = getVesionName(context);
                }
                if (!LauncherPrefs.getInstance().getString("launcher_verc", "").equals(getVesionCode(context))) {
                    verc = getVesionCode(context);
                }
            }
            // These five fields are read on every registration, full or delta.
            mac = VendorManager.getMac();
            batch = VendorManager.getInstance().getBatMobiChannel(context);
            token = VendorManager.getInstance().getGCMToken(context);
            adver = VendorManager.getInstance().getBatAdVer(context);
            arn = VendorManager.getInstance().getSnSEndpointArn(context);
        }
    }
}
