// Stand-in (see BatmobiLib): one load request.
package com.batmobi;

import android.content.Context;

public class BatAdBuild {
    final String placementId;
    final int adsNum;
    final IAdListener listener;

    BatAdBuild(Builder b) {
        placementId = b.placementId;
        adsNum = b.adsNum;
        listener = b.listener;
    }

    public static class Builder {
        final String placementId;
        final IAdListener listener;
        int adsNum = 1;

        public Builder(Context context, String placementId, int type, IAdListener listener) {
            this.placementId = placementId;
            this.listener = listener;
        }

        public Builder setAdsNum(int adsNum) {
            this.adsNum = adsNum;
            return this;
        }

        public BatAdBuild build() {
            return new BatAdBuild(this);
        }
    }
}
