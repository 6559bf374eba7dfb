// Stand-in (see BatmobiLib): why a load failed.
package com.batmobi;

public class AdError {
    private final String msg;

    public AdError(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
