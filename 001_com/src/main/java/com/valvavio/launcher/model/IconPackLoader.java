package com.valvavio.launcher.model;

import android.content.Context;
import android.content.pm.PackageManager;

import com.valvavio.launcher.model.external.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * Reads an icon pack's aliases, icon_alias.properties: an icon name, "=", then the other names
 * (comma-separated) under which a pack may hold that icon, e.g.
 * com.example.browser.png=browser.png,com_android_browser.png
 */
public class IconPackLoader {

    private static final Logger.LogTag logTag = new Logger.LogTag("IconPackLoader");
    static final String ALIAS_FILE = "icon_alias.properties";

    /** packOrDir is a pack folder or the package of an app that ships the file in its assets. */
    public static void loadAliases(Context context, HashMap<String, String[]> aliases, String packOrDir) {
        Properties properties = new Properties();
        // A directory is read as a pack folder. Any other string is taken as a package name, so a
        // folder path that does not exist falls through to the package lookup.
        try (InputStream in = new File(packOrDir).isDirectory()
                ? new FileInputStream(new File(packOrDir, ALIAS_FILE))
                : context.createPackageContext(packOrDir, 0).getAssets().open(ALIAS_FILE)) {
            properties.load(in);
        } catch (IOException | PackageManager.NameNotFoundException e) {
            // A missing file or package leaves aliases as they were, so the pack simply has no
            // aliases.
            Logger.debug(logTag, "No icon aliases in " + packOrDir);
            return;
        }
        for (String name : properties.stringPropertyNames()) {
            // Spaces around commas are dropped, so "a.png , b.png" gives [a.png, b.png]. A name
            // already in aliases is replaced.
            aliases.put(name, properties.getProperty(name).split("\\s*,\\s*"));
        }
    }
}
