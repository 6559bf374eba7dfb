/*
 * Central singleton that runs the upgrade module's network calls and owns its local info table.
 * setContext must be called before the first getInstance, because the private constructor builds
 * the shared Volley queue from mContext. Register, UpdateInfo, Upgrade and updateAdInfo each start
 * a new thread that builds a request object, passes this instance as its callback and queues it.
 * Results come back through the callback methods at the end, which forward to whichever caller
 * callback was stored last. updateDb, getUid and getLastTime read and write the table through the
 * content resolver, newest row first.
 */
package com.android.launcher3.upgrade;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.valvavio.launcher.model.InfoContract;
import com.valvavio.launcher.model.external.Logger;

import java.util.HashMap;

public class InfoHelper implements RegisterCallback,UpdateCallback,AdUpdateCallback,UpdateInfoCallback{
    /**
     * Sort order for every query here, so the first cursor row is always the most recently
     * modified one.
     */
    public final static String ORDERBY = "modified DESC";
    private static final Logger.LogTag TAG = new Logger.LogTag("InfoHelper");
    /**
     * Shared by all requests and created only once, on the first construction.
     */
    private static RequestQueue mRequestQueue;

    private static InfoHelper INSTANCE = null;
    /**
     * Set by the first setContext call; later calls with another context are ignored.
     */
    private static Context mContext = null;

    /**
     * Caller callbacks, null until a method that takes one is called; each call replaces the
     * previous one, and results arriving while a field is null are dropped after logging.
     */
    private RegisterCallback mRegisterCallback;
    private AdUpdateCallback mAdUpdateCallback;
    private UpdateInfoCallback mUpdateInfoCallback;

    public static void setContext(Context context){
        if (mContext == null){
            mContext = context;
        }
    }

    public static InfoHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new InfoHelper();
        }
        return INSTANCE;
    }

    /**
     * mContext must already be set here, since Volley builds the queue from it.
     */
    private InfoHelper(){
        if(mRequestQueue == null){
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
    }

    /**
     * Leaves mRegisterCallback as it was, so a callback stored by an earlier Register(cb) also
     * receives this request's outcome.
     */
    public void Register() {
        new Thread(){
            @Override
            public void run() {
                // INSTANCE is the object this method runs on, so RegisterInfo reports back to
                // registerSucess and registerFail below.
                RegisterInfo registerInfo = new RegisterInfo(mContext, INSTANCE);
                registerInfo.access(mRequestQueue);
            }
        }.start();
    }

    public void Register(RegisterCallback cb) {
        mRegisterCallback = cb;
        new Thread(){
            @Override
            public void run() {
                RegisterInfo registerInfo = new RegisterInfo(mContext, INSTANCE);
                registerInfo.access(mRequestQueue);
            }
        }.start();
    }

    /**
     * Stores cb for the forwarding methods below and also hands it straight to the request through
     * setUpdateInfoCallback.
     */
    public void UpdateInfo(final UpdateInfoCallback cb) {
        mUpdateInfoCallback = cb;
        new Thread(){
            @Override
            public void run() {
                UpdateInfo updateInfo = new UpdateInfo(mContext, INSTANCE);
                updateInfo.setUpdateInfoCallback(cb);
                updateInfo.access(mRequestQueue);
            }
        }.start();
    }


    /**
     * Always inserts a new row rather than updating one; returns true only when the provider
     * returns a row URI, and false for null values.
     */
    public boolean updateDb(ContentValues values) {
        boolean rtv = false;
        if (values != null) {
            Uri uri = mContext.getContentResolver().insert(InfoContract.InfoTable.CONTENT_URI, values);
            if (uri != null) {
                rtv = true;
                Logger.debug(TAG, "inserted " + uri.toString());
            }
        }
        return rtv;
    }

    public void Upgrade() {
        new Thread(){
            @Override
            public void run() {
                // Runs the upgrade request off the calling thread, with this instance as its
                // callback.
                UpgradeInfo upgradeInfo = new UpgradeInfo(mContext, INSTANCE);
                upgradeInfo.access(mRequestQueue);
            }
        }.start();
    }

    public void updateAdInfo() {
        new Thread(){
            @Override
            public void run() {
                AdInfo adInfo = new AdInfo(mContext, INSTANCE);
                adInfo.access(mRequestQueue);
            }
        }.start();
    }

    /**
     * Stores cb so that adUpdateSucess and adUpdateFail reach it; the plain updateAdInfo keeps
     * whatever callback was stored before.
     */
    public void updateAdInfo(AdUpdateCallback cb) {
        mAdUpdateCallback = cb;
        new Thread(){
            @Override
            public void run() {
                AdInfo adInfo = new AdInfo(mContext, INSTANCE);
                adInfo.access(mRequestQueue);
            }
        }.start();
    }

    /**
     * Walks rows newest first and returns the first non-null uid; with rows modified at 200 (no
     * uid) and 100 (uid "a1"), it returns "a1". Returns null for an empty table or when no cursor
     * is returned.
     */
    public String getUid() {
        String uid = null;
        Cursor cursor = mContext.getContentResolver().query(InfoContract.InfoTable.CONTENT_URI, new String[]{"uid"}, null, null, ORDERBY);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    uid = cursor.getString(cursor.getColumnIndex("uid"));
                    if (uid != null) {
                        Logger.debug(TAG, "getuid " + uid);
                        break;
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return uid;
    }

    /**
     * Reads only the newest row; an empty table gives an empty map, which TimeTickReceiver treats
     * as nothing recorded yet.
     */
    public HashMap<String, Long> getLastTime() {
        HashMap<String, Long> timeMap = new HashMap<>();
        String[] projections = {"servertime", "lastRegisterRequestTime", "lastUpdateRequestTime", "modified", "outOfDateTime"};
        Cursor cursor = mContext.getContentResolver().query(
                InfoContract.InfoTable.CONTENT_URI,
                projections,
                null,
                null,
                ORDERBY);
        if (cursor != null) {
            if (cursor.moveToNext()) {

                timeMap.put("servertime", cursor.getLong(cursor.getColumnIndex("servertime")));
                timeMap.put("modified", cursor.getLong(cursor.getColumnIndex("modified")));
                timeMap.put("outOfDateTime", cursor.getLong(cursor.getColumnIndex("outOfDateTime")));
                timeMap.put("lastRegisterRequestTime", cursor.getLong(cursor.getColumnIndex("lastRegisterRequestTime")));
                timeMap.put("lastUpdateRequestTime", cursor.getLong(cursor.getColumnIndex("lastUpdateRequestTime")));
            }
            cursor.close();
        }
        return timeMap;
    }

    /**
     * Called by RegisterInfo only after the uid row has been stored; forwards to the stored
     * callback, if any.
     */
    @Override
    public void registerSucess() {
        Logger.debug(TAG, "request register Sucess");
        if (mRegisterCallback != null) {
            mRegisterCallback.registerSucess();
        }
    }

    @Override
    public void registerFail() {
        if (mRegisterCallback != null) {
            mRegisterCallback.registerFail();
        }
    }

    @Override
    public void updateSucess()  {
        Logger.debug(TAG, "request update UpgradeUtils.mAutoDownload :" + UpgradeUtils.mAutoDownload);
        // Starts the download service only when the static auto-download flag is set, passing the
        // static URL; both are read from UpgradeUtils at the moment the result arrives.
        if (UpgradeUtils.mAutoDownload) {
            Intent i = new Intent(mContext, UpgradeDaemonService.class);
            i.putExtra("url", UpgradeUtils.mUrl);
            mContext.startService(i);
        }
    }

    @Override
    public void adUpdateSucess() {
        Logger.debug(TAG, "adUpdateSucess...");
        if (mAdUpdateCallback != null) {
            mAdUpdateCallback.adUpdateSucess();
        }
    }

    @Override
    public void adUpdateFail() {
        if (mAdUpdateCallback != null) {
            mAdUpdateCallback.adUpdateFail();
        }
    }

    @Override
    public void updateInfoSuccess() {
        Logger.debug(TAG, "report Sucess");
        if (mUpdateInfoCallback != null) {
            mUpdateInfoCallback.updateInfoSuccess();
        }
    }

    @Override
    public void updateInfoFail() {
        Logger.debug(TAG, "report updateInfoFail");
        if (mUpdateInfoCallback != null) {
            mUpdateInfoCallback.updateInfoFail();
        }
    }
}
