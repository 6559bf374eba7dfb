package com.android.launcher3.plugin.supportlib;

public class Constants {

    /**
     * Intent extra key for the dex load path.
     */
    public static final String LOAD_PATH = "dex_load_path";

    /**
     * Intent extra flag set when a plug-in starts an activity in its own package.
     */
    public static final String IS_TO_PLUGIN = "is_to_plugin";

    /**
     * Intent extra flag marking an activity start that came from a plug-in.
     */
    public static final String OPEN_FROM_PLUGIN = "open_from_plugin";

    public static final String THEME_STYLE_ID = "theme_style_id";

    /**
     * Extra used  to indicates the classname of the plug-in
     */
    public static final String PLUGIN_CLASSNAME = "plugin_class_name";

    /**
     * Extra used to indicates which package load the className
     */
    public static final String PLUGIN_PACKAGE_NAME = "plugin_package_name";
}
