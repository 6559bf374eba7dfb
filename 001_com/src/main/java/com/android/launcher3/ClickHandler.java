package com.android.launcher3;

import android.view.View;
import android.view.ViewConfiguration;

/**
 * The long press of a folder icon, whose touches the icon takes itself: held long enough, it is
 * the launcher's long click, which drags the icon.
 */
public class ClickHandler implements Runnable {

    private final Launcher launcher;
    private final View icon;

    public ClickHandler(Launcher launcher, FolderOriginIcon icon) {
        this.launcher = launcher;
        this.icon = icon;
    }

    public void postCheckForLongPress() {
        // Removing first keeps at most one check pending, so a new press restarts the timer
        // instead of firing twice.
        icon.removeCallbacks(this);
        icon.postDelayed(this, ViewConfiguration.getLongPressTimeout());
    }

    public void cancelLongPress() {
        // A release before the timeout must call this, or the long click still fires.
        icon.removeCallbacks(this);
    }

    @Override
    public void run() {
        launcher.onLongClick(icon);
    }
}
