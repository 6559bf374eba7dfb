/*
 * Reacts to the per-minute ACTION_TIME_TICK broadcast by deciding whether to start a self-upgrade
 * request. Each tick reloads the stored times from the newest info row through
 * InfoHelper.getLastTime. checkAndUpdate then starts InfoHelper.Upgrade only when the
 * "call_time_ok" flag is set, a row exists and checkTimeExpire passes. checkAndUpdateAdInfo
 * applies a day-based throttle to the ad update and registration report, keeping its own last-run
 * time in the "ad" preferences.
 */
package com.android.launcher3.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.valvavio.launcher.model.external.Logger;

import java.util.HashMap;

public class TimeTickReceiver extends BroadcastReceiver {
    private Logger.LogTag TAG = new Logger.LogTag("TimeTickReceiver");
    private boolean Debug = true;

    private Context mContext;

    /**
     * Three days in milliseconds (259,200,000), the least gap between two upgrade requests; the
     * int product fits before widening to long.
     */
    static final long MIN_EXPIRE_TIME = 3 * 24 * 3600 * 1000;
    static final long RANDOM_RANGE = 12 * 3600 * 1000;

    /**
     * One day in milliseconds; checkAndUpdateAdInfo adds up to 12 hours of random delay on top.
     */
    static final long AD_UPDATE_DELTA = 1 * 24 * 3600 * 1000;

    private long mLastServerTime = 0;
    public long mLastModifiedTime = 0;
    /**
     * Stays Long.MAX_VALUE until a row supplies outOfDateTime, making the current time minus it
     * negative so the expiry test fails.
     */
    private long mExpiredTime = Long.MAX_VALUE;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        if (intent != null && Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            Logger.debug(TAG, "\n\n");
            initTime();
            checkAndUpdate();
        }
    }

    void checkAndUpdateAdInfo(){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("ad", Context.MODE_PRIVATE);
        long lastUpdateTime = sharedPreferences.getLong("ad",0);
        long currentTime = System.currentTimeMillis();
        // With the last run 30 hours ago and a 4 hour random draw, 30 exceeds 28 and the update
        // fires; the stored time is then reset to now.
        if (currentTime - lastUpdateTime > (long)(AD_UPDATE_DELTA + Math.random() * 12 * 3600 * 1000)) {
            sendUpdateAd();
            // A stored uid means registration already happened, so Register sends only the changed
            // values as a report.
            if(InfoHelper.getInstance().getUid() != null){
                sendUpdateReport();
            }
            sharedPreferences.edit().putLong("ad", currentTime).apply();
        }
    }
    private void sendUpdateAd(){
        InfoHelper.getInstance().updateAdInfo();
    }

    private void checkAndUpdate() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("network_mechinasm", Context.MODE_PRIVATE);
        boolean b = sharedPreferences.getBoolean("call_time_ok",false);
        // checkTimeExpire runs last because it saves the new check time, which should happen only
        // after the flag and row checks pass.
        if (b && !mAllTime.isEmpty() && checkTimeExpire()) {
            sendUpdateSlef();
        }
    }

    HashMap<String,Long> mAllTime;
    private void initTime() {
        mAllTime = InfoHelper.getInstance().getLastTime();
        if (!mAllTime.isEmpty()) {
            if(mAllTime.containsKey("servertime")) mLastServerTime = mAllTime.get("servertime");
            if (mAllTime.containsKey("modified")) mLastModifiedTime = mAllTime.get("modified");
            if(mAllTime.containsKey("outOfDateTime")) mExpiredTime = mAllTime.get("outOfDateTime");

        }
        Logger.debug(TAG, "mLastServerTime:" + UpgradeUtils.displayTime(mLastServerTime) + "   ,mLastModifiedTime:"+
                UpgradeUtils.displayTime(mLastModifiedTime)+",   mExpiredTime:"+ UpgradeUtils.displayTime(mExpiredTime));

    }

    private long getExpiredTime() {
        return (long) (Math.random() * 12 * 3600 * 1000);
    }

    /**
     * Both must hold: now is past outOfDateTime by more than a random 0 to 12 hour delay, and more
     * than three days have passed since the last saved check. E.g. expiry 5 hours ago with a 3
     * hour draw and the last check 4 days ago gives true, and now is saved.
     */
    private boolean checkTimeExpire() {
        boolean rtv = false;
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("update", Context.MODE_PRIVATE);
        long lastUpdateTime = sharedPreferences.getLong("update",0);
        long currentTime = System.currentTimeMillis();
        if (currentTime - mExpiredTime > getExpiredTime() && currentTime - lastUpdateTime >MIN_EXPIRE_TIME) {
            Logger.debug(TAG, "period expired! last " + UpgradeUtils.displayTime(mExpiredTime) + "        now:" + UpgradeUtils.displayTime(currentTime));
            rtv = true;
            sharedPreferences.edit().putLong("update", currentTime).apply();
        }
        return rtv;
    }

    private void sendUpdateSlef() {
        Logger.debug(TAG, "  sendUpdateSlef!!!");
        InfoHelper.getInstance().Upgrade();

    }

    private void sendRegister() {
        Logger.debug(TAG, "   sendRegister---");
        InfoHelper.getInstance().Register();
    }

    private void sendUpdateReport() {
        Logger.debug(TAG,"  sendUpdateReport!!!");
        InfoHelper.getInstance().Register();
    }
}
