// Stand-in (see BatmobiLib): the ads of a load; a click, or a tap on a registered view, opens the
// offer's link.
package com.batmobi;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.List;

public class BatNativeAd {
    private final List<Object> ads;

    BatNativeAd(List<Object> ads) {
        this.ads = ads;
    }

    public List getAds() {
        return ads;
    }

    public void setAppKey(String appKey) {
    }

    public void setChannel(String channel) {
    }

    public void clickAd(Ad ad) {
        BatmobiLib.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getUrl()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void registerView(View view, final Ad ad) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAd(ad);
            }
        });
    }

    public void clean() {
    }
}
