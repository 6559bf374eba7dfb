// Stand-in (see BatmobiLib): the kind of ad asked for.
package com.batmobi;

public enum BatAdType {
    NATIVE(1);

    private final int type;

    BatAdType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
