/*
 * Resolves display strings by name, first from the externally loaded strings and then from the
 * app's own resources or a given default. Each external lookup strips the name to the part after
 * its last '/' before asking ExternalMultiLanguage.
 */
package com.valvavio.launcher.model.external;

import android.content.Context;
import android.content.res.Resources;

public class ExternalResources {

    public static final Logger.LogTag TAG = new Logger.LogTag("LoadExternalRes");

    public static String getResourceByPath(Context context, String pathStr) {
        String[] names = pathStr.split("/");
        String r = null;
        if (names != null && names.length >= 2) {
            r = lookup(context, names[1]);
        }
        return r;
    }

    /**
     * Tries the external string first, then the resource id when it is positive, then a resource
     * found by name. getIdentifier with no type or package needs the full "pkg:type/name" form and
     * otherwise returns 0, whose getString throws NotFoundException; the default text itself is
     * then returned.
     */
    public static String getLocalizedString(Context context, int id, String defaultString) {
        String r = lookup(context, defaultString);
        if (r == null) {
            if (id > 0) {
                r = context.getString(id);
            } else {
                Resources res = context.getResources();
                try {
                    r = res.getString(res.getIdentifier(defaultString, null, null));
                } catch (Resources.NotFoundException e) {
                    r = defaultString;
                    Logger.info(TAG, defaultString + " has no translation resources.");
                }
            }
        }
        return r;
    }

    public static String getLocalizedStringByName(Context context, String defaultString) {
        String r = lookup(context, defaultString);
        if (r == null) {
            Resources res = context.getResources();
            try {
                r = res.getString(res.getIdentifier(defaultString, null, null));
            } catch (Resources.NotFoundException e) {
                r = defaultString;
                Logger.info(TAG, defaultString + " has no translation resources.");
            }
        }
        return r;
    }

    public static String getString(Context context, int id, String defaultString) {
        return getLocalizedString(context, id, defaultString);
    }

    public static String resolveString(Context context, String fallback, String key) {
        return getStringOr(context, fallback, key);
    }

    /**
     * Checks only the external strings, never the app's resources.
     */
    public static String getStringOr(Context context, String fallback, String key) {
        String r = lookup(context, key);
        return r != null ? r : fallback;
    }

    /** External strings are named as in a strings.xml: a "pkg:string/name" is looked up by its name. */
    private static String lookup(Context context, String name) {
        // With no '/', lastIndexOf gives -1 and the whole name is used.
        return ExternalMultiLanguage.getInstance().getString(name.substring(name.lastIndexOf('/') + 1));
    }
}
