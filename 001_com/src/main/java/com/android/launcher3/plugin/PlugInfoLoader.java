/*
 * Scans plugin directories for APK files, keeps only those whose first signing certificate has the
 * same MD5 digest as the host launcher package, and turns their provider activities into plugin
 * descriptors. loadInfo walks each path in order through loadInfoByPath, which shares one
 * descriptor list and one list of seen activity class names across all paths, so a class found in
 * several APKs is kept only the first time. An activity is sorted as widget, shortcut or view
 * provider by its declared parent activity name. For each APK that added a descriptor, a class
 * loader is built and cached in PluginManager under its package name unless one is already cached.
 */
package com.android.launcher3.plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.android.launcher3.plugin.policy.ApkContext;
import com.android.launcher3.plugin.policy.PlugInfo;
import com.android.launcher3.plugin.policy.ShortPlugInfo;
import com.android.launcher3.plugin.policy.ViewPlugInfo;
import com.android.launcher3.plugin.policy.WidgetPlugInfo;
import com.android.launcher3.plugin.supportlib.ShortcutProvider;
import com.android.launcher3.plugin.supportlib.ViewProvider;
import com.android.launcher3.plugin.supportlib.WidgetExtraInfo;
import com.android.launcher3.plugin.supportlib.WidgetViewProvider;
import com.valvavio.launcher.model.external.Logger;

import java.io.File;
import java.io.FileFilter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class PlugInfoLoader {
    /**
     * Host context, used for the package manager signature lookup and for building plugin class
     * loaders.
     */
    Context mContext;
    public static final Logger.LogTag TAG = new Logger.LogTag(PlugInfoLoader.class.getSimpleName());

    /**
     * Called on the thread that ran loadInfo: loadSuccess gets the full list, and loadFail is
     * called if anything threw, including loadSuccess itself.
     */
    public interface LoaderInfoCallback {
        void loadSuccess(ArrayList<PlugInfo> plugInfos);
        void loadFail();
    }

    public PlugInfoLoader(Context context) {
      mContext = context;
    }

    /**
     * Runs synchronously. Any exception from any path discards the partly filled list and reports
     * loadFail instead, so one bad APK fails the whole load. With no paths, loadSuccess gets an
     * empty list.
     */
    public void loadInfo(LoaderInfoCallback ci, String... plugPaths) {
        ArrayList<PlugInfo> list = new ArrayList<>();
        List<String> clsNames = new ArrayList<String>();

        try {
            for (int i = 0; i < plugPaths.length; i++) {
                String path = plugPaths[i];
                loadInfoByPath(list, path, clsNames);
            }

            ci.loadSuccess(list);
        } catch (Exception e) {
            Logger.e(TAG, e.fillInStackTrace().toString());
            ci.loadFail();
        }

        clsNames.clear();
    }

    /**
     * Appends one byte as two uppercase hex digits, e.g. 0xA7 gives 'A' then '7'.
     */
    private void byte2hex(byte b, StringBuffer buf) {
        char[] hexChars = {'0', '1', '2', '3', '4', '5', '6', '7',
                            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        // Masking before the shift keeps the index in 0..15 even for negative bytes, which would
        // otherwise sign-extend.
        int high = ((b & 0xf0) >> 4);
        int low = (b & 0x0f);
        buf.append(hexChars[high]);
        buf.append(hexChars[low]);
    }

    /**
     * Joins bytes with colons and no trailing separator, e.g. {0x0F, 0xA7} gives "0F:A7"; an empty
     * array gives "".
     */
    private String toHexString(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        int max = bytes.length;

        for (int i = 0; i < max; i++) {
            byte2hex(bytes[i], sb);

            if (i < (max - 1)) {
                sb.append(":");
            }
        }

        return sb.toString();
    }

    /**
     * 检测Apk是否是相同签名
     * @param context
     * @param apkPath
     * @return [true: 相同] [false: 不相同]
     */
    public boolean checkPluginApk(final ApkContext context, final String apkPath) {
        boolean ret = false;
        // Only the first signature in each array is hashed; a null array leaves its digest null,
        // which makes the result false.
        Signature[] signatures = context.getPackageInfoSignatures(mContext, apkPath);
        String md5String = null;
        if (signatures != null) {
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(signatures[0].toByteArray());
                md5String = toHexString(md5.digest());
                Logger.debug(TAG, "apk PlugInfoLoader md5 = " + md5String);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        String localmd5String = null;
        try {
            // The reference digest comes from the host launcher package; if that package is not
            // found, localmd5String stays null and every plugin is rejected.
            PackageInfo pi = mContext.getPackageManager().getPackageInfo("com.valvavio.launcher", PackageManager.GET_SIGNATURES);
            if (pi != null) {
                Signature[] sigs = pi.signatures;
                if (sigs != null) {
                    try {
                        MessageDigest md5 = MessageDigest.getInstance("MD5");
                        md5.update(sigs[0].toByteArray());
                        localmd5String = toHexString(md5.digest());
                        Logger.debug(TAG, "apk launcherres md5 = " + localmd5String);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Both digests must exist; trimming has no effect on the hex-and-colon form but is
        // harmless.
        if (md5String != null && localmd5String != null
                && md5String.trim().equals(localmd5String.trim())) {
            Logger.debug(TAG, "apk MD5 equals");
            ret = true;
        }

        return ret;
    }

    /**
     * Does nothing for a missing path or a plain file. Adds descriptors to list and class names to
     * clsNames, both owned by the caller across paths.
     */
    private void loadInfoByPath(ArrayList<PlugInfo> list, String plugPath, List<String> clsNames) {
        File f = new File(plugPath);
        if (!f.exists() || !f.isDirectory()) {
            return;
        }

        // The suffix check is case-sensitive, so a file ending in ".APK" is skipped.
        File[] files = f.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().endsWith(".apk");
            }
        });

        //parser apk plug providers
        for (File _f : files) {
            // One ApkContext per file supplies the package info, resources and strings of that APK
            // for the signature check and the descriptors.
            ApkContext context = new ApkContext(mContext, 0, _f.getAbsolutePath(), null);
            boolean hasWidget = false;
            boolean checkApk = checkPluginApk(context, _f.getAbsolutePath());
            if (checkApk) {
                // Snapshot of the seen-class count so that, after the loop, growth shows this APK
                // contributed at least one new provider.
                int size = clsNames.size();
                PackageInfo pi = context.getPackageInfo();
                Logger.e(TAG, "parser package " + pi.packageName);

                // The three checks below compare the same parentActivityName, so an activity
                // matches at most one of them; a duplicate class name skips to the next activity.
                for (ActivityInfo ai : pi.activities) {
                    if (WidgetViewProvider.class.getName().equals(ai.parentActivityName)) {
                        if (isContains(clsNames, ai.name)) {
                            continue;
                        }
                        clsNames.add(ai.name);
                        ComponentName cn = new ComponentName(pi.packageName, ai.name);
                        String title = context.getResources().getString(ai.labelRes);
                        //插件图标
                        int iconRes = ai.icon;
                        Drawable icon = context.getResources().getDrawable(iconRes);

                        // 扩展信息
                        final WidgetExtraInfo extraInfo = new WidgetExtraInfo();
                        WidgetPlugInfo wpi = new WidgetPlugInfo(extraInfo);
                        wpi.setTitle(title);
                        // Container type 0 marks widgets; shortcuts use 1 and views use 2 below.
                        wpi.setContainerType(0);
                        wpi.setPreview(icon);
                        wpi.setProvider(cn);
                        wpi.version = pi.versionCode;
                        // The stored path has "user/0" rewritten to "data" so later loading uses
                        // that form.
                        wpi.loadPath = correctLoaderPath(_f.getAbsolutePath());
                        try {
                            // The description string is handed to the descriptor as its
                            // configuration; if it is missing or fails to parse, the error is
                            // ignored and the descriptor is still added.
                            String metaStr = context.getString(ai.descriptionRes);
                            // parser config information
                            wpi.parserPluginConfig(metaStr);
                        } catch (Exception e) {
                            // nothing
                        }

                        list.add(wpi);
                    }

                    if (ShortcutProvider.class.getName().equals(ai.parentActivityName)) {
                        if(isContains(clsNames, ai.name)) continue;
                        clsNames.add(ai.name);

                        ComponentName cn = new ComponentName(pi.packageName, ai.name);
                        //插件图标
                        int iconRes = ai.icon;
                        Drawable icon = context.getResources().getDrawable(iconRes);

                        // ShortPlugInfo is built from a ResolveInfo, so one is made by hand around
                        // the activity info.
                        ResolveInfo ri = new ResolveInfo();
                        ri.activityInfo = ai;
                        ShortPlugInfo spi = new ShortPlugInfo(context, ri);
                        spi.setContainerType(1);
                        spi.setProvider(cn);
                        spi.setPreview(icon);
                        spi.version = pi.versionCode;
                        spi.loadPath = correctLoaderPath(_f.getAbsolutePath());
                        try {
                            String metaStr = context.getString(ai.descriptionRes);
                            // parser config information
                            spi.parserPluginConfig(metaStr);
                        } catch (Exception e) {
                            // nothing
                        }

                        list.add(spi);
                    }

                    if (ViewProvider.class.getName().equals(ai.parentActivityName)) {
                        if(isContains(clsNames, ai.name)) continue;
                        clsNames.add(ai.name);

                        ComponentName cn = new ComponentName(pi.packageName, ai.name);
                        //插件图标
                        int iconRes = ai.icon;
                        Drawable icon = context.getResources().getDrawable(iconRes);

                        ViewPlugInfo vpi = new ViewPlugInfo();
                        vpi.setContainerType(2);
                        vpi.setProvider(cn);
                        vpi.setPreview(icon);
                        vpi.version = pi.versionCode;
                        vpi.loadPath = correctLoaderPath(_f.getAbsolutePath());
                        try {
                            String metaStr = context.getString(ai.descriptionRes);
                            // parser config information
                            vpi.parserPluginConfig(metaStr);
                        } catch (Exception e) {
                            // nothing
                        }

                        list.add(vpi);
                    }
                }

                // An APK that passed the signature check but added no new class, or failed the
                // check, gets no class loader.
                if (size < clsNames.size()) {
                    hasWidget = true;
                }

            }

            if (!hasWidget) {
                continue;
            }

            // Class loaders are cached per package name, so a second APK with the same package
            // reuses the first loader.
            if (PluginManager.getInstance().getClassLoader(context.getPackageName()) == null) {
                ClassLoader cl = PluginManager.makeClassLoader(mContext, _f.getAbsolutePath());
                // cache APK classLoader
                PluginManager.getInstance().addClassLoader(context.getPackageName(), cl);
            } else {
                continue;
            }
        }
    }

    /**
     * 将路径中的 user/0 替换为 data
     * @param path
     */
    private String correctLoaderPath(String path) {
        // E.g. "/data/user/0/pkg/files/a.apk" becomes "/data/data/pkg/files/a.apk"; paths without
        // "user/0" and empty or null input come back unchanged.
        if(!TextUtils.isEmpty(path) && path.contains("user/0")) {
            path = path.replace("user/0", "data");
        }

        return path;
    }

    /**
     * Linear equality search; a null value is compared as "", so it matches only an empty entry.
     */
    private boolean isContains(List<String> list, String val) {
        if (val == null) val = "";
        for (String str : list) {
            if (str.equals(val)) return true;
        }
        return false;
    }


    /**
     * Builds and caches a class loader for one package on its own thread, with the same
     * skip-if-cached rule as loadInfoByPath.
     */
    class CacheClassLoaderThread extends Thread {
      String mLoadPath, mPackage;

        public CacheClassLoaderThread(String loadPath, String pkg) {
            mLoadPath = loadPath;
            mPackage = pkg;
        }

        @Override
        public void run() {
            if (PluginManager.getInstance().getClassLoader(mPackage) == null) {
                ClassLoader cl = PluginManager.makeClassLoader(mContext, mLoadPath);
                // cache APK classLoader
                PluginManager.getInstance().addClassLoader(mPackage, cl);
            }
        }
    }
}
