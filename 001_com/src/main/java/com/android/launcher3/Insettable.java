package com.android.launcher3;

import android.graphics.Rect;

/** A view that lays itself out inside the window's insets (status and navigation bars). */
public interface Insettable {
    /**
     * The insets are in pixels, one per window edge.
     */
    void setInsets(Rect insets);
}
