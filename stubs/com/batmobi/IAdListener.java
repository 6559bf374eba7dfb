// Stand-in (see BatmobiLib): what a load answers.
package com.batmobi;

public interface IAdListener {
    void onAdLoadFinish(Object ad);

    void onAdError(AdError error);

    void onAdClosed();

    void onAdShowed();

    void onAdClicked();
}
