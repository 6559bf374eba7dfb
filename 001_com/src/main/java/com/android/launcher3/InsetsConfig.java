package com.android.launcher3;

/** How insettable views take the window's bottom inset: once, or again on each new inset. */
public final class InsetsConfig {
    /**
     * These are static and mutable, so they are shared by every insettable view in the process.
     */
    public static boolean reapplyInsets = false;
    public static int bottomInset = 0;

    private InsetsConfig() {}
}
