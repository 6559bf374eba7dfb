package com.android.launcher3.render;

import com.android.launcher3.animation.AnimationContainerView;

/**
 * Shows the blurred backdrop behind the launcher's menus while one is open, and tells the menu
 * when the backdrop is up.
 */
public class RenderManager {

    private final AnimationContainerView container;

    public RenderManager(AnimationContainerView container) {
        this.container = container;
    }

    public void startRender() {
        // Show and hide run only on a change, so a repeated call does nothing.
        if (!container.isShowing()) {
            container.show(true);
        }
    }

    public void stopRender() {
        if (container.isShowing()) {
            container.hide(true);
        }
    }

    /**
     * The container keeps the listener and tells it when the backdrop is up.
     */
    public void setRenderListener(AnimationContainerView.ShowRenderListener listener) {
        container.setShowRenderListener(listener);
    }
}
