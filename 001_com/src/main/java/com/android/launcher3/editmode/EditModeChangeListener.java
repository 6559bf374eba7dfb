package com.android.launcher3.editmode;

/** Told when a list of edit mode that was loading is ready to be shown. */
public interface EditModeChangeListener {
    /**
     * The widget list passes true for both animate and resetPage once its load ends.
     */
    void onStateReady(EditModeLayer.EditState targetState, boolean animate, boolean resetPage);
}
