/*
 * Fetches offers from an IAd for one placement and passes each successful result through
 * AdDataHandle before handing it to the caller's listener; errors are forwarded unchanged. One
 * wrapper listener serves the provider until destory unregisters it, and the next request then
 * builds a new one. Separately, it tracks an expiry deadline that callers set with updateOutTime
 * and test with isOutTime.
 */
package com.obvitix.ad;

import android.content.Context;
import android.util.Log;

import java.util.List;

public class CacheAdProvider {
    static final String TAG = CacheAdProvider.class.getSimpleName();
    private IAd mAd;
    private Context mContext;
    AdDataHandle mDataHandle;
    int mPlacementKey;
    AdLoadListener mAdLoadListener;
    private AdLoadListener mCallerListener;
    /**
     * 0 means isOutTime reports true until updateOutTime is first called.
     */
    long outdateTime = 0;
    /**
     * One day in milliseconds, 86,400,000, which still fits int arithmetic before widening to
     * long.
     */
    long outdateLenght = 1000 * 3600 * 24;

    public CacheAdProvider(IAd ad, AdDataHandle dataHanlde, Context context, int placementKey) {
        super();
        mAd = ad;
        mDataHandle = dataHanlde;
        mContext = context.getApplicationContext();
        mPlacementKey = placementKey;
    }

    public void destory() {
        mAd.destoryLoadListener(mAdLoadListener);
        mAdLoadListener = null;
    }

    public AdDataHandle getDataHandle() {
        return mDataHandle;
    }
    public void getDatas(final AdLoadListener listener) {
        getRealDatas(listener);
    }

    void getRealDatas(final AdLoadListener listener) {
        // The wrapper is created once and forwards to the listener from the latest call
        // until destory.
        mCallerListener = listener;
        if (mAdLoadListener == null) {
            mAdLoadListener = new AdLoadListener() {
                @Override
                public void onAdLoadSuccess(List<AdOffer> adOffers) {
                    Log.d(TAG, "onAdLoadSuccess " + adOffers.size());
                    AdLoadListener current = mCallerListener;
                    if (current != null) {
                        // Offers are filtered and paged here, so the caller gets at most the
                        // handle's configured count.
                        current.onAdLoadSuccess(mDataHandle.getHandleDatas(adOffers));
                    }
                }

                @Override
                public void onError(String message) {
                    AdLoadListener current = mCallerListener;
                    if (current != null) {
                        current.onError(message);
                    }
                }
            };
        }
        mAd.loadAdOffer(mAdLoadListener, mPlacementKey);
    }

    void setOutdateLenght(long outdateLenght) {
        this.outdateLenght = outdateLenght;
    }

    void updateOutTime() {
        outdateTime = System.currentTimeMillis() + outdateLenght;
    }

    boolean isOutTime() {
        return System.currentTimeMillis() > outdateTime ? true : false;
    }
}
