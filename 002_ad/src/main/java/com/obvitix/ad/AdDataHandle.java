/*
 * Chooses which fetched ad offers to show: it drops offers whose package already has a launcher
 * activity or that the optional Infilter rejects, caps the result at mLenght, and pages through
 * the list across calls. The launcher list is read once in the constructor. The paging position is
 * kept under one preferences key shared by every instance, so successive getHandleDatas calls
 * rotate through the offers.
 */
package com.obvitix.ad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdDataHandle {
    Context mContext;
    /**
     * Launcher activities captured at construction; it stays null below API 16, and then
     * hasInstalled reports false for every package.
     */
    List mResolveInfos;
    int mLenght;
    Infilter mInfilter;
    /**
     * Start position used by the previous getHandleDatas call; with mLoop off, the next call
     * reuses it and shows the same window again.
     */
    int mLastStart = 0;
    boolean mLoop = true;

    public AdDataHandle(Context context, int lenght) {
        super();
        mContext = context;
        mLenght = lenght;
        if (Build.VERSION.SDK_INT >= 16) {
            final PackageManager pm = mContext.getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mResolveInfos = pm.queryIntentActivities(mainIntent, 0);
        }

    }

    public AdDataHandle(Context context, int lenght, Infilter infilter) {
        this(context, lenght);
        this.mInfilter = infilter;
    }

    /**
     * Picks up to mLenght offers that are not installed and pass the filter,
     * starting after the saved position, and stores where the next call starts.
     */
    protected List getHandleDatas(List datas) {
        ArrayList handleList = new ArrayList();
        if (datas != null) {
            int start = mLoop ? getStartIndex() : mLastStart;
            int index = 0;
            for (Object item : datas) {
                AdOffer adOffer = (AdOffer) item;
                index++;
                // index is 1-based, so only offers at positions after start are considered; start
                // 4 skips the first four.
                if (index >= start + 1) {
                    if (!hasInstalled(adOffer.getPackageName())) {
                        if (mInfilter != null && !mInfilter.isCategorypackage(adOffer.getPackageName())) {
                            continue;
                        }
                        handleList.add(adOffer);
                        if (handleList.size() >= mLenght) break;
                    }
                }
            }
            // Example with 10 offers, all eligible, and mLenght 4: the calls save 4, then 8, then
            // 0 once the loop ends at index 10, so the fourth call starts over.
            int tempLast = index <= datas.size() - 1 ? index : 0;
            saveStartIndex(tempLast);
            mLastStart = start;
        }
        return handleList;
    }

    public static interface Infilter {
        abstract boolean isCategorypackage(final String packageName);
    }

    protected int getStartIndex() {
        SharedPreferences sp = mContext.getSharedPreferences("ad_widget_folder", Context.MODE_PRIVATE);
        int startIndex = sp.getInt("start_index", 0);
        return startIndex;
    }

    public boolean hasInstalled(String pakckageName) {
        if (mResolveInfos != null) {
            for (int i = 0, size = mResolveInfos.size(); i < size; i++) {
                ResolveInfo ri = (ResolveInfo) mResolveInfos.get(i);
                if (ri.activityInfo.packageName.equals(pakckageName)) {
                    return true;
                }
            }
        }
        return false;
    }


    protected void saveStartIndex(int startIndex) {
        SharedPreferences sp = mContext.getSharedPreferences("ad_widget_folder", Context.MODE_PRIVATE);
        sp.edit().putInt("start_index", startIndex).commit();
    }

    public void setLoop(boolean loop) {
        mLoop = loop;
    }
}
