/*
 * Reports the device's ad settings to a server and passes the reply on as a broadcast of new ad
 * configuration. access builds a JSON body from the user id, the current AdConfig, the vendor
 * channel and the locale country, then queues a POST to UrlAd with this object as both the success
 * and the error listener. onResponse hands the reply to parseResponseJson, and only a non-null op
 * string reaches saveToLocal, which broadcasts it and reports success. Failures reach the callback
 * from two places: a non-zero code or a non-object result in parseResponseJson, and a Volley error
 * in onErrorResponse.
 */
package com.android.launcher3.upgrade;

import android.content.Context;
import android.content.Intent;

import com.android.launcher3.plugin.config.AdConfig;
import com.android.launcher3.plugin.config.AdConfigFactory;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.valvavio.launcher.model.external.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//广告相关配置信息上报与更新
class AdInfo extends Info {

    /**
     * These strings match the OpConfig field names, which Gson uses as the JSON keys of the
     * request body.
     */
    public static final String UID = "uid";
    public static final String OP = "op";
    public static final String CHANNEL = "ch";
    public static final String REG = "reg";

    /**
     * Gson writes this request body by field name, so renaming a field changes the key the server
     * receives.
     */
    public class OpConfig {
        String uid;
        AdConfig op;
        String ch;
        String reg;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public AdConfig getOp() {
            return op;
        }

        public void setOp(AdConfig op) {
            this.op = op;
        }

        public String getCh() {
            return ch;
        }

        public void setCh(String ch) {
            this.ch = ch;
        }

        public String getReg() {
            return reg;
        }

        public void setReg(String reg) {
            this.reg = reg;
        }
    }

    /**
     * The callback may be null, because every use of mCb checks it first.
     */
    public AdInfo(Context context, AdUpdateCallback callback) {
        mContext = context;
        mCb = callback;
    }

    @Override
    void access(RequestQueue volleyQueue) {
        Gson gson = new Gson();
        OpConfig config = new OpConfig();
        config.uid = InfoHelper.getInstance().getUid();
        config.op = AdConfigFactory.getAdConfig();
        config.ch = VendorManager.getInstance().getChannel(mContext);
        config.reg = getRegion(mContext);
        // A default Gson leaves out null fields, so a missing uid or channel drops that key
        // instead of sending null.
        String strEntity = gson.toJson(config);
        Logger.log(TAG, "post:" + strEntity);
        // Passing this twice routes the outcome to onResponse and onErrorResponse below; the
        // anonymous subclass only adds JSON headers.
        JsonObjectRequest jody = new JsonObjectRequest(JsonObjectRequest.Method.POST, UrlAd, strEntity, this, this) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };
        volleyQueue.add(jody);
    }

    private String getRegion(Context context) {
        // Uses the configuration's primary locale, so the region follows the device language
        // setting; for example, en_US gives US.
        return context.getResources().getConfiguration().locale.getCountry();
    }

    @Override
    ResponseInfo parseResponseJson(JSONObject jObj) throws JSONException {
        AdResponse res = new AdResponse();
        // getInt, getString and get throw JSONException when a key is absent, and then no callback
        // fires at all, since onResponse only logs the exception.
        int code = jObj.getInt(AdResponse.CODE);
        String msg = jObj.getString(AdResponse.MESSAGE);
        Object obj = jObj.get(AdResponse.RESULT);
        res.code = code;
        res.msg = msg;
        // Success needs code 0 and an object result; any other code, or a result that is not an
        // object, counts as failure.
        if (code == 0 && obj != null && obj instanceof JSONObject) {
            JSONObject resJson = (JSONObject) obj;
            JSONObject opObj = resJson.getJSONObject(AdResponse.Result.OP);
            if (opObj != null) {
                // The op object is kept as raw JSON text, so broadcast receivers get it in the
                // shape the server sent.
                res.result.op = opObj.toString();
            }
        } else {
            Logger.log(TAG, code + "     ##" + msg);
            //失败了
            if(mCb!=null){
                // The returned response still carries a null op, so onResponse saves nothing after
                // this failure.
                mCb.adUpdateFail();
            }
        }
        return res;
    }

    private class AdResponse extends ResponseInfo {
        public static final String CODE = "code";
        public static final String MESSAGE = "message";
        public static final String RESULT = "result";
        public int code;
        public String msg;
        public Result result = new Result();

        private class Result {
            public static final String OP = "op";
            public String op;
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (mCb != null) {
            mCb.adUpdateFail();
        }
        if (volleyError != null) {
            Logger.log(TAG, "" + volleyError.getMessage());
        }
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        Logger.log(TAG, "  " + jsonObject);
        try {
            // The cast holds because parseResponseJson here always builds an AdResponse.
            AdResponse res = (AdResponse) parseResponseJson(jsonObject);
            if (res.result.op != null) {
                saveToLocal(res.result.op);
            }
        } catch (JSONException ex) {
            Logger.log(TAG, "" + ex.getMessage());
        }
    }

    void saveToLocal(String body) {
        // The config leaves this object only as a broadcast, so the action string must match the
        // receiver that applies it.
        Intent intent = new Intent("com.valvavio.launcher.UPGRADE_AD_CONFIG");
        intent.putExtra("body", body.toString());
        mContext.sendBroadcast(intent);

        // Success is reported once the broadcast is sent, not once a receiver has handled it.
        if (mCb != null) {
            mCb.adUpdateSucess();
        }
    }

    private final Logger.LogTag TAG = new Logger.LogTag("AdInfo");

    private AdUpdateCallback mCb;
}
