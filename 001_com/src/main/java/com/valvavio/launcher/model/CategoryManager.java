package com.valvavio.launcher.model;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.valvavio.launcher.model.external.ExternalConfig;
import com.valvavio.launcher.model.external.Logger;
import com.valvavio.launcher.model.external.TreeNode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Determine which category should the app item be included.
 * <p>
 * It identifies the category by the item's class name.
 * <p>
 * Caches category files to memory.
 */
public class CategoryManager {

    static final Logger.LogTag TAG = new Logger.LogTag("CategoryProvider");
    private static final String CATEGORY_KEY = "SpecialFolder";
    private static final String MAPPING_KEY = "MappingRule";
    private static String filesDir;
    private static HashMap<String, String> categoryCache;
    private static ArrayList<HashMap<String, ArrayList<String>>> specialFolderRules = new ArrayList<HashMap<String, ArrayList<String>>>();
    private static ArrayList<HashMap<String, ArrayList<String>>> mappingRules = new ArrayList<HashMap<String, ArrayList<String>>>();
    /**
     * set once the config file has been read
     */
    private static boolean configLoaded = false;
    private static TreeNode<String> categoryTree = null;
    private String currentKey;

    private CategoryManager() {
    }

    public static CategoryManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * @param categoryKey category key
     * @return resource id of category label
     */
    public static int getCategoryStringId(Context context, String categoryKey) {
        // Using the default locale for lowercasing can change letters in some locales, for
        // example "I" under Turkish, so the resource lookup would miss.
        String labelString = "category_" + categoryKey.toLowerCase(Locale.getDefault());
        return context.getResources().getIdentifier(labelString, "string",
                context.getPackageName());
    }

    public static String getCategoryResourceName(String categoryKey) {
        return "com.valvavio.launcher:string/category_" + categoryKey.toLowerCase(Locale.getDefault());
    }

    public static String getCategory(String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        // categoryCache stays null until init has run, and loadCategoryMap can also leave it
        // null when the "initdata" asset has no "category" entry. In both cases every lookup
        // returns null.
        if (categoryCache == null) {
            Logger.error(TAG, "Category cache is NULL!");
            return null;
        }

        String groupTitle = "";
        synchronized (categoryCache) {
            groupTitle = categoryCache.get(className);
        }
        // The cache is empty once the archive has been built, either because
        // rebuildCategoryFile cleared it or because loading was skipped since the file existed.
        // Lookups then fall through to reading the archive.
        if (TextUtils.isEmpty(groupTitle)) {
            groupTitle = readCategoryFromArchive(className);
        }
        if (groupTitle == null) {
            groupTitle = "Other";
        }

        // Rules only apply when the config was read. A special-folder match on the class name
        // wins outright. Otherwise the raw title is mapped through the mapping rules, and any
        // title with no mapping becomes "Other".
        if (configLoaded) {
            String nameResult = findCategoryByItem(specialFolderRules, className);
            if (!TextUtils.isEmpty(nameResult)) {
                Logger.debug(TAG, className + "->" + nameResult);
                groupTitle = nameResult;
            } else {
                nameResult = findCategoryByItem(mappingRules, groupTitle);
                if (TextUtils.isEmpty(nameResult)) {
                    groupTitle = defaultCategory(className);
                } else {
                    Logger.debug(TAG, className + "->" + groupTitle + "->" + nameResult);
                    groupTitle = nameResult;
                }
            }
        }
        return groupTitle;
    }

    private static String defaultCategory(String className) {
        return "Other";
    }

    private static String findCategoryByItem(ArrayList<HashMap<String, ArrayList<String>>> lists,
                                             String className) {

        String result = null;
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        if (lists.size() == 0) {
            return null;
        }
        for (int i = 0; i < lists.size(); i++) {
            for (Map.Entry<String, ArrayList<String>> e : lists.get(i).entrySet()) {
                if (e.getValue().contains(className)) {
                    result = e.getKey();
                    return result;
                }
            }
        }

        return result;
    }

    public void init(Context context) {
        if (categoryCache == null) {
            categoryCache = loadCategoryMap(context);
        }

        // Config is reloaded if either list is empty. Since parseConfig appends to both
        // lists, a config that fills only one of them adds a duplicate map to the other list on
        // every init call.
        if (mappingRules.size() == 0 || specialFolderRules.size() == 0) {
            loadConfig(context, specialFolderRules, mappingRules);
        }
    }

    private boolean hasSystemConfig() {
        return new File("/system/etc/launcher/category_config.json").exists();
    }


    private void loadConfig(Context context,
                            ArrayList<HashMap<String, ArrayList<String>>> specialFolderRules,
                            ArrayList<HashMap<String, ArrayList<String>>> mappingRules) {

        InputStream is = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len = -1;
        String str = "";

        try {
            if (hasSystemConfig()) {
                is = new BufferedInputStream(new FileInputStream("/system/etc/launcher/category_config.json"));
                Logger.debug(TAG, "loading from /system/etc/launcher/category_config.json");
            } else {
                is = new BufferedInputStream(context.getAssets().open("category_config.json"));
                Logger.debug(TAG, "loading from category_config.json");
            }

            while ((len = is.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            str = baos.toString("UTF-8");
            // configLoaded is set before parsing, so a JSON error still counts as loaded. In
            // that case every lookup that has no special-folder match resolves to "Other", because
            // there are no mapping rules.
            configLoaded = true;
            parseConfig(str, specialFolderRules, mappingRules);
        } catch (Exception e) {
            Logger.debug(TAG, hasSystemConfig() ? "/system/etc/launcher/category_config.json" : "category_config.json lost!");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void parseConfig(String str, ArrayList<HashMap<String, ArrayList<String>>> specialFolderRules, ArrayList<HashMap<String, ArrayList<String>>> mappingRules) {

        try {
            JSONObject o = new JSONObject(str);
            for (Iterator i = o.keys(); i.hasNext(); ) {
                String key = (String) i.next();
                Logger.debug(TAG, "\n\n" + key);

                HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();

                JSONArray jsonArray = o.optJSONArray(key);
                // optJSONArray returns null when the value is not an array. The resulting
                // NullPointerException ends parsing and is caught by the generic handler below, so
                // any maps already added are kept.
                for (int k = 0; k < jsonArray.length(); k++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(k);

                    for (Iterator j = jsonObject1.keys(); j.hasNext(); ) {
                        String cs = (String) j.next();

                        Logger.debug(TAG, "      " + cs);

                        ArrayList<String> list = new ArrayList<String>();
                        map.put(cs, list);
                        JSONArray array = jsonObject1.optJSONArray(cs);
                        for (int m = 0; m < array.length(); m++) {
                            String s = array.getString(m);

                            Logger.debug(TAG, "              " + s);

                            list.add(s);
                        }
                    }
                }
                // Top-level keys other than SpecialFolder and MappingRule are parsed but then
                // discarded.
                switch (key) {
                    case CATEGORY_KEY:
                        specialFolderRules.add(map);
                        Logger.debug(TAG, "added into SpecialFolder...");
                        break;
                    case MAPPING_KEY:
                        mappingRules.add(map);
                        Logger.debug(TAG, "added into MappingRule...");
                        break;
                }
            }

        } catch (JSONException e) {
            ExternalConfig.setErrorConfigPath("category_config.json");
            Logger.debug(TAG, "JSONException");
        } catch (Exception e) {
            Logger.debug(TAG, "Exception:" + e.getMessage());
        }
        logList(specialFolderRules);
        logList(mappingRules);
    }

    private void logList(ArrayList<HashMap<String, ArrayList<String>>> lists) {
        Logger.debug(TAG, "dump begin:" + lists.toString());
    }


    private HashMap<String, String> loadCategoryMap(Context context) {
        filesDir = context.getFilesDir().getPath();
        HashMap<String, String> categoryMap = new HashMap<>();
        // The bundled list is only parsed when no archive exists yet. Once the archive is
        // present the cache starts empty and lookups go to the archive.
        if (!categoryFileExists()) {
            BufferedReader br = null;
            long time = 0;
            if (Logger.enabled) {
                time = SystemClock.uptimeMillis();
            }
            try {
                CheckedInputStream checkedInputStream = new CheckedInputStream(context.getAssets().open("initdata"), new java.util.zip.CRC32());
                ZipInputStream zipInputStream = new ZipInputStream(checkedInputStream);
                ZipEntry zipEntry = null;
                while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                    String name = zipEntry.getName();
                    if (name.equals("category")) {
                        br = new BufferedReader(new InputStreamReader(zipInputStream, "utf-8"), 1024 * 1024);
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                Logger.debug(TAG, "Load category in " + (SystemClock.uptimeMillis() - time) + "ms");
                return categoryMap;
            }
            // A null return, unlike the empty map returned on IOException, leaves
            // categoryCache null, so init will try again on its next call.
            if (br == null) {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Logger.debug(TAG, "Load category in " + (SystemClock.uptimeMillis() - time) + "ms");
                return null;
            }

            try {
                // The first line holds the category tree in "{a,b{c,d}}" form. If it is
                // missing, or the tree has no children, nothing is loaded.
                String treeFirstLine = br.readLine();
                if (treeFirstLine == null) {
                    return categoryMap;
                }
                categoryTree = parseTree(treeFirstLine);
                if (categoryTree == null || !categoryTree.hasChildren()) {
                    return categoryMap;
                }

                int len;
                char[] buffer = new char[16 * 1024];
                currentKey = null;
                // Each chunk of up to 16K chars is extended with the rest of its current
                // line, so a chunk always ends on a line boundary and no class name or ":" key
                // line is split between two parseEntries calls.
                while ((len = br.read(buffer)) != -1) {
                    String line = br.readLine();
                    String tempStr = new String(buffer, 0, len) + (line != null ? line : "");
                    tempStr = tempStr.replaceAll("\\r", "");
                    parseEntries(categoryMap, tempStr);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Logger.debug(TAG, "Load category in " + (SystemClock.uptimeMillis() - time) + "ms");
            }
        }
        return categoryMap;
    }

    /**
     * 314: currentKey carries over between chunks because a ":" key line in one chunk applies to
     * the class names in the chunks after it.
     */
    private void parseEntries(HashMap<String, String> categoryMap, String entries) {
        if (!TextUtils.isEmpty(entries)) {
            String[] lines = entries.split("\n");
            for (String line : lines) {
                // A line starting with ":" sets the category for every following line until
                // the next ":" line. Lines seen before the first ":" line have no category and are
                // dropped.
                if (line.startsWith(":")) {
                    currentKey = line.substring(1);
                } else if (currentKey != null) {
                    categoryMap.put(line, currentKey);
                }
            }
        }
    }

    private TreeNode<String> parseTree(String treeString) {
        treeString = treeString.trim();
        TreeNode<String> root = new TreeNode<String>();
        if (treeString.startsWith("{")
                && treeString.endsWith("}")
                && treeString.length() > 2) {
            // Splitting on every comma also splits inside nested braces. As a result, only
            // nodes with a single nested child keep their intended structure.
            String[] nodes = treeString.substring(1, treeString.length() - 1).split(",");
            for (String node : nodes) {
                TreeNode<String> child;
                if (node.contains("{")) {
                    String key = node.substring(0, node.indexOf("{")).trim();
                    child = parseTree(node.substring(node.indexOf("{")).trim());
                    child.setData(key);
                    root.addChild(child);
                } else {
                    final String key = node.trim();
                    child = new TreeNode<String>(key);
                    root.addChild(child);
                }
            }
        }
        return root;
    }

    public void rebuildCategoryFile() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Holding the cache lock keeps getCategory readers out while entries are
                // bucketed and the cache is cleared. This throws an exception if init never set
                // categoryCache.
                synchronized (categoryCache) {
                    boolean isCategoryFileAlreadyExists = categoryFileExists();
                    if (isCategoryFileAlreadyExists) {
                        Logger.debug(TAG, "category file already exists");
                        return;
                    }
                    HashMap<String, ArrayList<String>> tempData = new HashMap<String, ArrayList<String>>();
                    long start = 0;
                    start = System.currentTimeMillis();
                    // Each cache entry is written as "className:title" into the temp file
                    // named by its bucket, matching the format that readCategoryFromArchive splits
                    // on ":".
                    java.util.Set<HashMap.Entry<String, String>> set = categoryCache.entrySet();
                    for (Map.Entry<String, String> m : set) {
                        String className = m.getKey();
                        String title = m.getValue();
                        String fileName = bucketKey(className);
                        if (tempData != null) {
                            if (tempData.containsKey(fileName)) {
                                tempData.get(fileName).add(className + ":" + title);
                            } else {
                                ArrayList<String> tempList = new ArrayList<String>();
                                tempList.add(className + ":" + title);
                                tempData.put(fileName, tempList);
                            }
                        }
                    }
                    writeTempFiles(tempData);
                    Logger.debug(TAG, "load category File time:" + (System.currentTimeMillis() - start));
                    zipCategoryFiles();
                    // Clearing happens only after the zip is written, so lookups during the
                    // rebuild still hit memory. Afterwards they are served from the archive.
                    categoryCache.clear();
                    tempData.clear();
                    deleteTempFolder();
                }
            }
        }).start();
    }

    private static String readCategoryFromArchive(String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        ZipFile zipFile = null;
        ZipEntry zipEntry = null;
        FileInputStream fileInputStream = null;
        BufferedReader br = null;
        String fileName = bucketKey(className);
        if (fileName == null) {
            return null;
        }
        try {
            zipFile = new ZipFile(filesDir + File.separator + "category");
            zipEntry = zipFile.getEntry(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (zipFile == null || zipEntry == null) {
            closeZip(zipFile);
            return null;
        }
        try {
            br = new BufferedReader(new InputStreamReader(zipFile.getInputStream(zipEntry), "utf-8"), 1024 * 1024);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            closeZip(zipFile);
            return null;
        }
        String category = null;
        try {
            String line = null;
            while ((line = br.readLine()) != null) {
                if (TextUtils.isEmpty(line))
                    continue;
                // Lines with more than one ":" give more than two parts and are never
                // matched.
                String[] lines = line.split(":");
                if (lines.length == 2 && lines[0].equals(className)) {
                    category = lines[1];
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            closeZip(zipFile);
        }

        return category;
    }

    private static void closeZip(ZipFile zipFile) {
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void writeTempFiles(HashMap<String, ArrayList<String>> content) {
        File dir = new File(filesDir + File.separator + "temp_category");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        java.util.Set<HashMap.Entry<String, ArrayList<String>>> set = content.entrySet();
        for (Map.Entry<String, ArrayList<String>> map : set) {
            if (map == null) {
                continue;
            }
            String fileName = map.getKey();
            File file = new File(dir.getPath() + File.separator + fileName);
            // Any stale temp file is removed first because appendLines opens in append mode.
            // Without this, an earlier interrupted run would leave duplicate lines.
            if (file.exists()) {
                file.delete();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                Logger.debug(TAG, "create file fail :" + file.getPath());
            }
            appendLines(file.getPath(), map.getValue());
        }
    }

    private void appendLines(String path, ArrayList<String> content) {
        if (path == null || content == null) {
            return;
        }
        FileWriter fw = null;
        BufferedWriter bw = null;
        try {
            fw = new FileWriter(path, true);
            bw = new BufferedWriter(fw);
            for (String data : content) {
                bw.write(data);
                bw.newLine();
            }
            bw.flush();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.debug(TAG, "write category file fail, file :" + path);
        } finally {

            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void zipCategoryFiles() {
        String filePath = filesDir + File.separator + "category";
        ZipOutputStream out = null;
        byte[] bs = new byte[2048];
        String strGzipFileName = filePath;
        File dirPath = new File(filesDir + File.separator + "temp_category");
        if (dirPath == null || !dirPath.exists() || !dirPath.isDirectory()) {
            return;
        }
        File[] files = dirPath.listFiles();
        if (files == null) {
            return;
        }
        long start = System.currentTimeMillis();
        try {
            // The archive overwrites "category" in the files dir and holds one entry per
            // bucket file, named by the file name alone, which is what getEntry(bucketKey) looks
            // up.
            out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(strGzipFileName)));
            for (int i = 0; i < files.length; ++i) {

                String filePath1 = files[i].getAbsolutePath();
                FileInputStream fileIn = new FileInputStream(filePath1);
                BufferedInputStream origin = null;
                origin = new BufferedInputStream(fileIn, 2048);
                ZipEntry z = new ZipEntry(filePath1.substring(filePath1.lastIndexOf("/") + 1));
                out.putNextEntry(z);
                int len;
                while ((len = origin.read(bs, 0, 2048)) != -1) {
                    out.write(bs, 0, len);
                }
                origin.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG, "compressCategory :" + e.getMessage());
        } finally {
            try {
                // out is still null if the FileOutputStream could not be opened, and then
                // this call throws a NullPointerException.
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Logger.debug(TAG, "compressCategory time:" + (System.currentTimeMillis() - start));
    }

    // get file name by className
    private static String bucketKey(String className) {
        if (className == null || className.length() < 3) {
            return null;
        }

        return ""
                + Integer.toHexString(className.charAt(className.length() / 2) % 16)
                + Integer.toHexString(className.charAt((className.length() / 2) + 1) % 16);
    }

    private static void deleteTempFolder() {
        Logger.debug(TAG, "delete temp category file folder");
        File categoryTempFileDir = new File(filesDir + File.separator + "temp_category");
        if (categoryTempFileDir.exists()) {
            // The directory's files must be deleted first, because File.delete does not
            // remove a directory that still has contents.
            if (categoryTempFileDir.isDirectory()) {
                for (File file : categoryTempFileDir.listFiles()) {
                    file.delete();
                }
            }
            categoryTempFileDir.delete();
        }
    }

    private static boolean categoryFileExists() {
        File dir1 = new File(filesDir + File.separator + "category");
        return dir1.exists();
    }

    /**
     * 610: Holder-class idiom: INSTANCE is created lazily and thread-safely when getInstance is
     * first called.
     */
    private static final class InstanceHolder {
        private static final CategoryManager INSTANCE = new CategoryManager();
    }
}
