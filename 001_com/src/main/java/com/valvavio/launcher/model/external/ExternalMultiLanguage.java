/*
 * Holds localized strings from a strings.xml under /system/etc/launcher/language/res/, chosen by
 * the current locale. loadExternal picks the file on the calling thread, parses it on a new
 * thread, and then swaps in the parsed map. getString returns null until that finishes, or for an
 * unknown id. The instance is created on first request and shared.
 */
package com.valvavio.launcher.model.external;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class ExternalMultiLanguage {
    private static ExternalMultiLanguage instance = null;
    /**
     * Replaced as a whole by a successful load; a failed load keeps the previous map.
     */
    private Map<String, String> strings = new HashMap<>();

    private static final Logger.LogTag TAG = new Logger.LogTag("MultiLanguage");

    private ExternalMultiLanguage() {}

    public static ExternalMultiLanguage getInstance() {
        if (instance == null) {
            instance = new ExternalMultiLanguage();
        }
        return instance;
    }

    /**
     * Reads without taking the lock that the loading thread holds.
     */
    public String getString(String ID) {
        return strings.get(ID);
    }

    /**
     * When no matching file is found, no load starts and whatever strings were already held
     * remain.
     */
    public void loadExternal(Context context) {
        final String path = findStringsFile(context);
        if (!TextUtils.isEmpty(path)) {
            Thread loadingThread = new Thread("ExternalMultiLanguage-load") {
                @Override
                public void run() {
                    synchronized (ExternalMultiLanguage.this) {
                        loadFromDisk(path);
                    }
                }
            };

            loadingThread.start();
        }
    }

    /**
     * Parse and I/O failures are logged and leave the map untouched; the stream is buffered in 16
     * KB blocks for StringsXmlParser.
     */
    private void loadFromDisk(String path) {
        Map<String, String> map = null;
        File file = new File(path);
        if (file.exists()) {
            Logger.debug(TAG, "Attempt to read preferences file " + file + " without permission");
        }
        BufferedInputStream stream = null;
        try {
            stream = new BufferedInputStream(new FileInputStream(file), 16 * 1024);
            map = StringsXmlParser.parse(stream);
        } catch (XmlPullParserException e) {
            Logger.info(TAG, "loadFromDiskLocked", e);
        } catch (FileNotFoundException e) {
            Logger.info(TAG, "loadFromDiskLocked", e);
        } catch (IOException e) {
            Logger.info(TAG, "loadFromDiskLocked", e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (map != null) {
            strings.clear();
            strings = map;

        }

    }

    /**
     * For English in the US, the pattern ^values(-en(-(r)?US)?)? fully matches "values",
     * "values-en", "values-en-US" and "values-en-rUS", which sort in that order. The last match
     * wins, so values-en-rUS is preferred, then values-en-US, values-en and values. The result is
     * null when the directory is missing or nothing matches.
     */
    private String findStringsFile(Context context) {
        Locale currentLocale = context.getResources().getConfiguration().locale;
        String match = "^values(-" + currentLocale.getLanguage() + "(-(r)?" + currentLocale.getCountry() + ")?)?";
        String resPath = null;
        String values_values = null;
        File resDir = new File("/system/etc/launcher/language/res/");
        if (resDir != null && resDir.exists()) {
            List<String> list = Arrays.asList(resDir.list());
            Collections.sort(list, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return compareNames(lhs, rhs);
                }

                public int compareNames(String s1, String s2) {
                    return s1.compareTo(s2);
                }

            });
            for (String item : list) {
                // Keeps the last matching name in sorted order.
                values_values = item.matches(match) ? item : values_values;
            }
            if (values_values != null) {
                resPath = "/system/etc/launcher/language/res/" + values_values + File.separator + "strings.xml";
            }

        }
        return resPath;
    }
}
