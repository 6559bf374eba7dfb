package com.android.launcher3;

/** Told of the steps of a change between the workspace and a full-screen view such as the drawer. */
public interface TransitionListener {
    void onShowStart(Launcher launcher, boolean animated, boolean toWorkspace);

    void onShowEnd(Launcher launcher, boolean animated, boolean toWorkspace);

    void onProgress(Launcher launcher, float progress);

    void onHideEnd(Launcher launcher, boolean animated, boolean toWorkspace);
}
