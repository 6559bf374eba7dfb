// Stand-in (see BatmobiLib): the SDK's settings; the stand-in keeps them and uses none.
package com.batmobi;

public class BatAdConfig {
    String channel;
    int adsNum;
    String[] creatives;

    public void setChannel(String channel) { this.channel = channel; }
    public void setAdsNum(int adsNum) { this.adsNum = adsNum; }
    public void setCreatives(String[] creatives) { this.creatives = creatives; }
}
