/*
 * Holds one process-wide IAd, created as a BatAd and initialized by the first createAD call; later
 * calls ignore their arguments, and getAd throws before that.
 */
package com.obvitix.ad;

import android.content.Context;

import com.obvitix.ad.src.BatAd;

public class AdFactory {
    static IAd ad;



    public static void createAD(Context context, final String placementKey) {
        if (ad == null) {
            ad = new BatAd();
            ad.init(context, placementKey);
        }
    }

    public static IAd getAd() {
        if (ad == null) {
            throw new RuntimeException("please call AdFactory.createAD(context)");
        }
        return ad;
    }
}
