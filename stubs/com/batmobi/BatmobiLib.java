// Stand-in for the BatMobi ad SDK (com.batmobi), which no registry serves. The launcher reads only
// its name and version, which it sends to its server as the ad SDK's version.
package com.batmobi;

public final class BatmobiLib {
    private BatmobiLib() {}

    public static String getSdkName() {
        return "batmobi";
    }

    public static String getSdkVersion() {
        return "0";
    }
}
