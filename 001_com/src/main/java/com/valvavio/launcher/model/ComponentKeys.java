package com.valvavio.launcher.model;

/**
 * Lookup keys for components.
 */
public final class ComponentKeys {

    private ComponentKeys() {}

    /** "package/class" as ComponentName flattens it; the package alone when there is no class. */
    public static String toKey(String packageName, String className) {
        // For example, "pkg" and "pkg.Main" give "pkg/pkg.Main"; "pkg" with a null class gives
        // "pkg".
        return className == null ? packageName : packageName + "/" + className;
    }
}
