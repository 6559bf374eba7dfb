/*
 * Asks the server whether a newer package exists, describing the installed app in a GET query and
 * acting on the JSON reply. access builds the URL with constructParams and queues a Volley request
 * whose listeners are this object; its parseNetworkResponse stores the reply headers in
 * UpgradeUtils.mResponseHeaders before onResponse reads Date and Expire from them. onResponse
 * writes request timestamps through InfoHelper.updateDb and, when an update URL is present,
 * records the offer in UpgradeUtils, sets the download flag and notifies the UpdateCallback. A
 * non-zero code, a JSON error or a failed write clears the download flag.
 */
package com.android.launcher3.upgrade;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.valvavio.launcher.model.external.Logger;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looking for Upgrade package
 */
class UpgradeInfo extends Info {
    public static final String UID = "uid";
    public static final String PNAME = "pname";
    public static final String VERSIONCODE = "ver";
    public static final String VERSIONNAME = "vname";
    public static final String SDK = "sdk";
    public static final String CHANNEL = "ch";

    private final Logger.LogTag TAG = new Logger.LogTag("UpgradeInfo");

    public String uid;
    public String pname;
    public String versionCode;
    public String getVersionname;
    public String sdkVersionCode;
    public String channel;

    UpdateCallback mUpdateCallback;

    /**
     * All query values are captured once here, so a later change in uid or channel needs a new
     * instance. If reading the package info throws, the version code becomes checkString("-1") and
     * the version name null, which leaves vname out of the query.
     */
    public UpgradeInfo(Context context, UpdateCallback updateCallback) {
        super();

        mUpdateCallback = updateCallback;

        mContext = context;
        uid = InfoHelper.getInstance().getUid();
        pname = context.getPackageName();
        String versionName;
        try {
            versionCode = String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
            versionCode = checkString(versionCode);
            versionName = String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
            getVersionname = checkString(versionName);
        } catch (Exception e) {
            versionName = String.valueOf(-1);
            versionCode = checkString(versionName);
            getVersionname = null;
        }

        sdkVersionCode = String.valueOf(Build.VERSION.SDK_INT);
        sdkVersionCode = checkString(sdkVersionCode);

        channel = VendorManager.getInstance()
                .getChannel(context);
    }

    /**
     * Appends name=value& for each non-null field in a fixed order, then trims one trailing '&'.
     * For example, with uid and channel null and pname a.b, ver 12, vname 1.2, sdk 28, the result
     * is action?pname=a.b&ver=12&vname=1.2&sdk=28. Channel, being last, gets no '&'; with every
     * field null the result is the action followed by '?'.
     */
    String constructParams(String action) {
        StringBuffer stringBuffer = new StringBuffer(action);
        stringBuffer.append("?");
        if (uid != null)
            stringBuffer.append(UID + "=" + uid + "&");
        if (pname != null)
            stringBuffer.append(PNAME + "=" + pname + "&");
        if (versionCode != null)
            stringBuffer.append(VERSIONCODE + "=" + versionCode + "&");
        if (getVersionname != null)
            stringBuffer.append(VERSIONNAME + "=" + getVersionname + "&");
        if (sdkVersionCode != null)
            stringBuffer.append(SDK + "=" + sdkVersionCode + "&");
        if (channel != null)
            stringBuffer.append(CHANNEL + "=" + channel);

        String stringUrl = stringBuffer.toString();
        if (stringUrl.endsWith("&")) {
            stringUrl = stringUrl.subSequence(0, stringUrl.length() - 1)
                    .toString();
        }
        Logger.log(TAG, "upgrade GET:" + stringUrl);
        return stringUrl;
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    void access(RequestQueue requestQueue) {
        JsonObjectRequest authenticationRequest =
                new JsonObjectRequest(Request.Method.GET,
                        constructParams(UrlUpgrade),
                        this, this) {

                    @Override
                    public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                        Response<JSONObject> re;
                        try {
                            Logger.log(TAG, "parseNetworkResponse ==" + response);
                            // Decodes the body with the charset named in the Content-Type header,
                            // falling back to PROTOCOL_CHARSET.
                            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
                            // 增加response的头部header信息
                            UpgradeUtils.mResponseHeaders = response.headers;
                            // The headers must be stored before the success is returned, because
                            // onResponse reads Date and Expire from that static map.
                            re = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                        } catch (UnsupportedEncodingException e) {
                            // Both encoding and JSON failures become a ParseError, so they reach
                            // onErrorResponse and onResponse is not called.
                            re = Response.error(new ParseError(e));
                        } catch (JSONException je) {
                            re = Response.error(new ParseError(je));
                        }
                        return re;
                    }
                };
        requestQueue.add(authenticationRequest);
    }

    @Override
    ResponseInfo parseResponseJson(JSONObject response) throws JSONException {
        UpgradeResponse upgradeResponse = null;
        if (response != null) {
            upgradeResponse = new UpgradeResponse();
            upgradeResponse.code = response.getInt(UpgradeResponse.CODE);
            upgradeResponse.msg = response.getString(UpgradeResponse.MSG);
            Object object = response.get(UpgradeResponse.RESULT);
            if (object != null && object instanceof JSONObject) {
                JSONObject res = (JSONObject) object;
                upgradeResponse.result.url = res.getString(UpgradeResponse.Result.URL);
                upgradeResponse.result.vcode = res.getString(UpgradeResponse.Result.VCODE);
                upgradeResponse.result.vname = res.getString(UpgradeResponse.Result.VNAME);
                upgradeResponse.result.detail = res.getString(UpgradeResponse.Result.DETAIL);
                upgradeResponse.result.autodownload = res.getBoolean(UpgradeResponse.Result.AUTODOWNLOAD);
            }
        }
        return upgradeResponse;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            Logger.log(TAG, "UPDATE response:     " + response);
            UpgradeResponse upgradeResponse;
            // A null parse result returns without touching the download flag.
            if ((upgradeResponse = (UpgradeResponse) parseResponseJson(response)) == null)
                return;

            // Any non-zero code clears the download flag; 0 is the only success value.
            if (upgradeResponse.code != 0) {
                Logger.log(TAG, "update response code :failure");
                UpgradeUtils.setDownload(false);
                return;
            }

            ContentValues v = new ContentValues();
            v.put("lastUpdateRequestTime", UpgradeUtils.getCurrentTimeInMillis());
            v.put("servertime", parseDateAsEpoch(UpgradeUtils.mResponseHeaders.get("Date")));
            // Marks this as an update request: the update time is now and the register time is
            // reset to -1, with the uid from InfoHelper written back.
            v.put("lastRegisterRequestTime", -1);
            v.put("outOfDateTime", parseDateAsEpoch(UpgradeUtils.mResponseHeaders.get("Expire")));
            v.put("uid", InfoHelper.getInstance().getUid());
            v.put("modified", UpgradeUtils.getCurrentTimeInMillis());

            if (InfoHelper.getInstance().updateDb(v)) {
                // The offer is recorded and the flag set only when a callback is present and the
                // reply has a URL; otherwise a successful write leaves the download flag as it
                // was.
                if(mUpdateCallback != null){
                    if(upgradeResponse.result.url != null){
                        UpgradeUtils.setDownloadInfo(upgradeResponse.result.url,upgradeResponse.result.detail,upgradeResponse.result.autodownload,upgradeResponse.result.vname);
                        // 设置有下载的flag为true
                        UpgradeUtils.setDownload(true);
                        mUpdateCallback.updateSucess();
                    }
                }
            } else {
                Logger.log(TAG, "update insert database fail");
                UpgradeUtils.setDownload(false);
            }

        } catch (JSONException e) {
            // A JSONException from parsing, such as a missing required key, clears the download
            // flag.
            Logger.log(TAG, e.getMessage());
            UpgradeUtils.setDownload(false);
        }
    }

    /**
     * Only logs; unlike a non-zero code, a network or parse error leaves the download flag as it
     * was.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if (error != null)
            Logger.log(TAG, "onErrorResponse: " + error.getMessage());
    }

    /**
     * code starts at -1 so only an explicit 0 from the server counts as success, and result is
     * never null, so result.url can be read even when the reply had no result object.
     */
    private class UpgradeResponse extends ResponseInfo {
        public static final String CODE = "code";
        public static final String MSG = "message";
        public static final String RESULT = "result";
        public int code = -1;
        public String msg = null;
        public Result result = new Result();

        private class Result {
            public static final String AUTODOWNLOAD = "autod";
            public static final String DETAIL = "detail";
            public static final String OT = "ot";
            public static final String TIME = "time";
            public static final String URL = "url";
            public static final String VCODE = "vcode";
            public static final String VNAME = "vname";

            public String url = null;
            public String vcode = null;
            public String vname = null;
            public String detail = null;
            public boolean autodownload = false;
            public long time = -1;
            public long ot = -1;

            @Override
            public String toString() {
                return "Result{" +
                        "url='" + url + '\'' +
                        ", vcode='" + vcode + '\'' +
                        ", vname='" + vname + '\'' +
                        ", details='" + detail + '\'' +
                        ", autodownload='" + autodownload + '\'' +
                        ", time=" + time +
                        ", ot=" + ot +
                        '}';
            }
        }

        @Override
        public String toString() {
            return "UpgradeResponse{" +
                    "code=" + code +
                    ", msg='" + msg + '\'' +
                    ", result=" + result +
                    '}';
        }
    }
}
