/*
 * Handles the reply to a registration request whose listener, inherited from RegisterInfo, is this
 * object: it parses the JSON, requires code 0 and a non-empty uid, then writes the uid with server
 * time, expiry time and request timestamps through InfoHelper.updateDb. The Date and Expire values
 * come from the headers last stored in UpgradeUtils.mResponseHeaders. The optional
 * UpdateInfoCallback hears success only after the database write succeeds, and failure only from a
 * Volley error.
 */
package com.android.launcher3.upgrade;

import android.content.ContentValues;
import android.content.Context;

import com.android.volley.VolleyError;
import com.valvavio.launcher.model.external.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the registration response and stores the returned user id.
 */
class UpdateInfo extends RegisterInfo {
    private Logger.LogTag TAG = new Logger.LogTag("UpdateInfo");

    /**
     * Optional; set through setUpdateInfoCallback before the reply arrives, and checked for null
     * before each call.
     */
    UpdateInfoCallback mUpdateInfoCallback;

    public UpdateInfo(Context mContext, RegisterCallback registerCallback) {
        super(mContext, registerCallback);
    }

    public void setUpdateInfoCallback(UpdateInfoCallback updateInfoCallback) {
        mUpdateInfoCallback = updateInfoCallback;
    }

    @Override
    public void onResponse(JSONObject response) {
        Logger.log(TAG, "Report  response:       " + response);

        try {
            RegisterResponse regResponse;
            // A null parse result, a non-zero code and an empty uid each end the method without
            // calling either callback.
            if ((regResponse = (RegisterResponse) parseResponseJson(response)) == null)
                return;
            if (regResponse.code != 0) {
                Logger.log(TAG, "Report code :failure");
                return;
            }
            if (regResponse.result.uid == null || regResponse.result.uid.length() <= 0) {
                Logger.log(TAG, "Report insert invalid uid");
                return;
            }
            ContentValues v = new ContentValues();
            v.put("uid", regResponse.result.uid);
            v.put("servertime", parseDateAsEpoch(UpgradeUtils.mResponseHeaders.get("Date")));
            v.put("outOfDateTime", parseDateAsEpoch(UpgradeUtils.mResponseHeaders.get("Expire")));
            // Marks this as a registration: the register time is now and the update time is reset
            // to -1, the reverse of what UpgradeInfo writes.
            v.put("lastRegisterRequestTime", UpgradeUtils.getCurrentTimeInMillis());
            v.put("lastUpdateRequestTime", -1);
            v.put("modified", UpgradeUtils.getCurrentTimeInMillis());

            if (InfoHelper.getInstance().updateDb(v)) {
                if (mUpdateInfoCallback != null)
                    mUpdateInfoCallback.updateInfoSuccess();
                Logger.log(TAG, "Report insert " + "saving user id:" + regResponse.result.uid + "..." + regResponse.result.ot);
            } else {
                Logger.log(TAG, "Report insert database fail");
            }
        } catch (JSONException e) {
            Logger.log(TAG, e.getMessage());
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (mUpdateInfoCallback != null)
            mUpdateInfoCallback.updateInfoFail();
        if (error != null)
            Logger.log(TAG, "onErrorResponse: " + error.getMessage());
    }
}
