package com.android.launcher3;

import android.content.Context;

/** The sizes the launcher's screens are laid out with. */
public class DeviceProfile {

    /** The room kept on each side of the drawer's panel and search box. */
    public final int sideMargin;

    public DeviceProfile(Context context) {
        sideMargin = DisplayUtils.dipToPx(context, 8);
    }
}
