package com.android.launcher3;

/**
 * Whether the launcher blurs what lies behind its panels.
 */
public interface BlurSettings {

    boolean isBlurEnabled();

    void release();
}
