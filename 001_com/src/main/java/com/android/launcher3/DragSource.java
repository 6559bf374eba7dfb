package com.android.launcher3;

import android.view.View;

/**
 * Where a drag starts: told how it ended.
 */
public interface DragSource {
    /** target is the view that took or refused the drop (null when it fell on none). */
    void onDropCompleted(View target, DragInfo dragInfo, boolean success);
}
