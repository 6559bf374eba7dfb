/*
 * Builds a process-wide list of app entries, one per built-in app role, and each entry can work
 * out which installed activity fills that role on the device. The first getEntries call creates
 * the single instance. That instance caches every launcher and shortcut-creating activity from the
 * package manager, then asks the factory for one entry per role in enum order. An entry's resolve
 * first looks for any of its configured names in that cached list, and only then falls back to
 * querying its intent, preferring com.google. packages and mapping the hit to that package's
 * launcher activity. describe turns the chosen target into key strings, which getKeys returns; two
 * roles override getKeys.
 */
package com.valvavio.launcher.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.valvavio.launcher.model.external.ImageHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Instance state is filled once by the constructor; entries, being inner objects, later read the
 * context and cached activity list of this instance.
 */
public class DefaultAppList {

    private Context context;
    /**
     * Launcher activities followed by shortcut-creating activities. findMatch scans it in this
     * order, so for a given package name a launcher activity wins over a shortcut activity of the
     * same package.
     */
    private List<ResolveInfo> launchActivities;

    /**
     * Lazily created by getInstance and then kept for the life of the process; later calls ignore
     * the context they pass.
     */
    private static DefaultAppList instance;
    /**
     * One entry per BuiltinApp, added in enum order, so entries.get(i).getType() equals i; with 38
     * roles the indices run 0 to 37.
     */
    private ArrayList<AppEntry> entries;

    /**
     * Creates the instance on the first call only; the context given on that call is the one whose
     * application context is kept.
     */
    private static DefaultAppList getInstance(Context context) {
        if (instance == null) {
            instance = new DefaultAppList(context);
        }
        return instance;
    }

    private DefaultAppList(Context context) {
        // The application context is stored rather than the caller's, so the long-lived singleton
        // does not hold an activity passed in. It must be set first, because each AppEntry
        // constructor loads its string arrays through it.
        this.context = context.getApplicationContext();
        // Fills launchActivities, which each entry's resolve and the Stk entry's getKeys search
        // later.
        loadLauncherActivities();
        // The factory is an inner class, so every entry it makes is bound to this instance and
        // reads its context and cached list.
        AppEntryFactory factory = new AppEntryFactory();
        entries = new ArrayList<>();

        entries.add(factory.create(BuiltinApp.Gallery));
        entries.add(factory.create(BuiltinApp.Camera));
        entries.add(factory.create(BuiltinApp.IM));
        entries.add(factory.create(BuiltinApp.Setting));
        entries.add(factory.create(BuiltinApp.Music));
        entries.add(factory.create(BuiltinApp.Contact));
        entries.add(factory.create(BuiltinApp.Phone));
        entries.add(factory.create(BuiltinApp.Mms));
        entries.add(factory.create(BuiltinApp.Browser));
        entries.add(factory.create(BuiltinApp.Theme));
        entries.add(factory.create(BuiltinApp.Store));
        entries.add(factory.create(BuiltinApp.Map));
        entries.add(factory.create(BuiltinApp.Recorder));
        entries.add(factory.create(BuiltinApp.Radio));
        entries.add(factory.create(BuiltinApp.Calendar));
        entries.add(factory.create(BuiltinApp.Calculator));
        entries.add(factory.create(BuiltinApp.Torch));
        entries.add(factory.create(BuiltinApp.Clock));
        entries.add(factory.create(BuiltinApp.Scanner));
        entries.add(factory.create(BuiltinApp.Security));
        entries.add(factory.create(BuiltinApp.Weather));
        entries.add(factory.create(BuiltinApp.Compass));
        entries.add(factory.create(BuiltinApp.FileManager));
        entries.add(factory.create(BuiltinApp.Email));
        entries.add(factory.create(BuiltinApp.Download));
        entries.add(factory.create(BuiltinApp.Battery));
        entries.add(factory.create(BuiltinApp.Stk));
        entries.add(factory.create(BuiltinApp.Video));
        entries.add(factory.create(BuiltinApp.Lewa));
        entries.add(factory.create(BuiltinApp.Update));
        entries.add(factory.create(BuiltinApp.GameCenter));
        entries.add(factory.create(BuiltinApp.Note));
        entries.add(factory.create(BuiltinApp.Search));

        entries.add(factory.create(BuiltinApp.LauncherSettings));
        entries.add(factory.create(BuiltinApp.Cleaner));
        entries.add(factory.create(BuiltinApp.Datameter));
        entries.add(factory.create(BuiltinApp.Wallpaper));
        entries.add(factory.create(BuiltinApp.FeedBack));


    }

    /**
     * Role ids: each constant's ordinal is stored as its entry's type, so reordering or inserting
     * constants changes the type numbers that entries report.
     */
    public static enum BuiltinApp {
        Gallery,
        Camera,
        IM,
        Setting,
        Music,
        Contact,
        Phone,
        Mms,
        Browser,
        Theme,
        Store,
        Map,
        Recorder,
        Radio,
        Calendar,
        Calculator,
        Torch,
        Clock,
        Scanner,
        Security,
        Weather,
        Compass,
        FileManager,
        Email,
        Download,
        Battery,
        Stk,
        Video,
        Lewa,
        Update,
        GameCenter,
        Note,
        Search,
        LauncherSettings,
        Cleaner,
        Datameter,
        Wallpaper,
        FeedBack
    }

    /**
     * Runs once per instance, so apps installed after the singleton is built are never seen by
     * findMatch, only by the intent query in queryActivity.
     */
    private void loadLauncherActivities() {
        Intent launchersActivity = new Intent(Intent.ACTION_MAIN);
        launchersActivity.addCategory(Intent.CATEGORY_LAUNCHER);
        launchActivities = context.getPackageManager().queryIntentActivities(launchersActivity, 0);

        // activities that create shortcuts are matched too
        Intent launchersShortcut = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        List<ResolveInfo> shortcutActivities = context.getPackageManager().queryIntentActivities(launchersShortcut, 0);
        if (null != shortcutActivities && shortcutActivities.size() > 0) {
            // addAll writes into the list the package manager returned for the launcher query,
            // which keeps launcher matches at the front.
            launchActivities.addAll(shortcutActivities);
        }
    }

    /**
     * Pairs the component chosen for an entry with the ResolveInfo it came from; each shown
     * producer sets both fields together.
     */
    private class ResolvedTarget {
        ComponentName component;
        ResolveInfo resolveInfo;
    }

    /**
     * Abstract so that each role becomes an anonymous subclass that may override getKeys; as an
     * inner class, every entry reaches the outer context and cached activity list.
     */
    public abstract class AppEntry {
        /**
         * Fallback intent for resolve; null for roles that are found only by name.
         */
        Intent intent;
        /**
         * Activity class or package names in priority order, matched by findMatch; null when its
         * resource id was 0.
         */
        String[] candidateNames;
        /**
         * Filled from the first resource id given to the constructor; the shown lookups only
         * return it through getPackageNames.
         */
        String[] packageNames;
        /**
         * The role's BuiltinApp ordinal.
         */
        int type;
        /**
         * Shared result buffer for describe(). Every call writes into this same array and returns
         * it, so a caller that keeps the result sees it change on the next call. Slot 0 holds a key
         * only when the icon test in describe() passes; otherwise it is null.
         */
        String[] cachedKeys = new String[5];

        /**
         * Note the parameter order: the first id fills packageNames and the second fills
         * candidateNames. An id of 0 leaves that array null, which resolve treats as nothing to
         * match.
         */
        public AppEntry(Intent intent, int packageNames, int candidateNames, int type) {
            if (intent != null) this.intent = intent;
            if (packageNames != 0)
                this.packageNames = context.getResources().getStringArray(packageNames);
            if (candidateNames != 0)
                this.candidateNames = context.getResources().getStringArray(candidateNames);
            this.type = type;
        }

        /**
         * Works in two steps: a name match in the cached list, then an intent query only if that
         * fails. Example: Setting has no names, so it goes straight to its settings intent; Lewa
         * has neither and returns null.
         */
        public ResolvedTarget resolve() {
            ResolvedTarget resolvedTarget = null;
            if (candidateNames != null) {
                resolvedTarget = findMatch(launchActivities, candidateNames);
                if (resolvedTarget != null)
                    return resolvedTarget;
            }
            if (intent != null)
                resolvedTarget = queryActivity(context, intent);
            return resolvedTarget;
        }

        public String[] getPackageNames() {
            return packageNames;
        }

        public int getType() {
            return type;
        }

        /**
         * Slot 1 is the key of the package and the activity (or service) name, slot 2 the
         * application class name when slot 0 was set, slot 3 the activity name and slot 4 the
         * package. A null target returns null and leaves the buffer unchanged.
         */
        protected String[] describe(ResolvedTarget resolvedTarget) {
            if (resolvedTarget != null) {
                String cpn = null, ptn = null, atn = null;
                ResolveInfo resolveInfo = resolvedTarget.resolveInfo;
                // Reset so that a key from an earlier target cannot survive when the icon test
                // fails now; the other four slots are overwritten on every non-null call.
                cachedKeys[0] = null;
                if (resolvedTarget.component != null) {
                    // The component's package is only a fallback; it survives when resolveInfo is
                    // null.
                    ptn = resolvedTarget.component.getPackageName();
                }
                if (resolveInfo != null) {
                    ActivityInfo info = resolveInfo.activityInfo;
                    if (info != null && info.applicationInfo != null) {
                        // Passes when the resolve icon equals the application icon, or when the
                        // resolve icon is 0 and the activity icon either equals the application
                        // icon or is also 0. Example: resolve icon 0 and activity icon 0 pass
                        // through the third clause whatever the application icon is; resolve icon
                        // 3 against application icon 7 fails all three.
                        if (resolveInfo.icon == info.applicationInfo.icon ||
                                (resolveInfo.icon == 0 && info.icon == info.applicationInfo.icon) ||
                                (resolveInfo.icon == 0 && info.icon == 0)) {
                            ptn = info.applicationInfo.packageName;
                            cpn = info.applicationInfo.className;
                            cachedKeys[0] = ComponentKeys.toKey(ptn, cpn);
                        }
                    }
                    // Activity data wins; service data is used only when the ResolveInfo carries
                    // no activity. On the activity path this replaces the package set inside the
                    // icon test.
                    if (info != null) {
                        ptn = info.packageName;
                        atn = info.name;
                    } else if (resolveInfo.serviceInfo != null) {
                        ptn = resolveInfo.serviceInfo.packageName;
                        atn = resolveInfo.serviceInfo.name;
                    }
                }

                // With no ResolveInfo, atn stays null, so this key is built from the component
                // package and a null name.
                cachedKeys[1] = ComponentKeys.toKey(ptn, atn);
                cachedKeys[2] = cpn;
                cachedKeys[3] = atn;
                cachedKeys[4] = ptn;
                return cachedKeys;
            }
            return null;
        }

        /**
         * Resolves afresh on every call. The intent query sees current packages, but the name
         * match still uses the list cached at construction. The returned array is the shared
         * buffer.
         */
        public String[] getKeys() {
            ResolvedTarget resolvedTarget = resolve();
            return describe(resolvedTarget);
        }

        /**
         * Returns the first query result that resolveLauncherTarget can turn into a launcher
         * target, or null if none qualifies.
         */
        ResolvedTarget queryActivity(Context context, Intent intent) {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> results = pm.queryIntentActivities(intent, 32);
            // activities from com.google.* packages are moved forward
            Collections.sort(results, new Comparator() {
                // Ties, such as two google or two non-google results, return 0. Collections.sort
                // is stable, so tied results keep the package manager's order.
                public int compare(Object o1, Object o2) {
                    return comparePackages((ResolveInfo) o1, (ResolveInfo) o2);
                }

                // The arguments are swapped: a is the second one. Example: o1 from a com.google.
                // package and o2 not gives 0 - 1 = -1, so o1 sorts first; the reverse gives 1; two
                // google packages give 1 - 1 = 0. A null activityInfo counts as non-google.
                public int comparePackages(ResolveInfo o1, ResolveInfo o2) {
                    ActivityInfo a = o2.activityInfo;
                    ActivityInfo b = o1.activityInfo;
                    int res = 0;
                    if (a != null && a.packageName.contains("com.google.")) {
                        res = 1;
                    }
                    if (b != null && b.packageName.contains("com.google.")) {
                        res -= 1;
                    }
                    return res;
                }
            });
            ResolvedTarget result = null;
            // Stops at the first result that yields a target; results that resolveLauncherTarget
            // rejects are skipped.
            for (int i = 0; results != null && i < results.size(); i++) {
                result = resolveLauncherTarget(pm, results.get(i));
                if (result != null) break;
            }
            return result;
        }

        /**
         * Maps a matched result to its package's launcher activity. When ImageHelper.isUsable
         * accepts the result, it queries MAIN/LAUNCHER within that package and takes the first
         * hit, so a package that answers the camera intent is reported by its launcher activity,
         * not by the activity that answered. Returns null when the check fails or the package has
         * no launcher activity.
         */
        ResolvedTarget resolveLauncherTarget(PackageManager pm, ResolveInfo info) {
            if (ImageHelper.isUsable(info)) {
                final Intent launchIntent = new Intent();
                launchIntent.setPackage(info.activityInfo.packageName);
                launchIntent.setAction(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> list = pm.queryIntentActivities(launchIntent, 32);
                if (list.size() > 0) {
                    ResolveInfo r = list.get(0);
                    ResolvedTarget result = new ResolvedTarget();
                    result.component = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
                    result.resolveInfo = r;
                    return result;
                }
            }
            return null;
        }

        /**
         * Names form the outer loop, so an earlier name in the array beats list order. Example:
         * with names {A, B}, a candidate matching B earlier in the list loses to a later one
         * matching A. A name may equal an activity class name or a package name; for a package,
         * its first listed activity is taken.
         */
        ResolvedTarget findMatch(List<ResolveInfo> candidates, String[] names) {
            for (String targetName : names) {
                for (ResolveInfo ri : candidates) {
                    // Candidates without activityInfo are skipped.
                    if (ri.activityInfo != null && (ri.activityInfo.name.equals(targetName)
                            || ri.activityInfo.packageName.equals(targetName))) {
                        ResolvedTarget result = new ResolvedTarget();
                        result.component = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
                        result.resolveInfo = ri;
                        return result;
                    }
                }
            }
            return null;
        }
        
    }

    /**
     * An inner class, so it can only be created from a DefaultAppList instance, and its entries
     * bind to that instance.
     */
    public class AppEntryFactory {
        /**
         * Each case pairs an optional intent with the role's two name resources. Cases with a null
         * intent can be found only by name in the cached list.
         */
        public AppEntry create(BuiltinApp app) {
            AppEntry appEntry = null;
            // Each BuiltinApp constant has a case here; a constant without one would leave
            // appEntry null and put a null into entries.
            switch (app) {
                case Gallery:
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_APP_GALLERY);
                    // The trailing {} is needed because AppEntry is abstract, so each case creates
                    // its own anonymous subclass.
                    appEntry = new AppEntry(intent,
                            ResourceIds.string.packageapp_gallery_key, ResourceIds.string.packageapp_gallery, BuiltinApp.Gallery.ordinal()) {};
                    break;
                case Camera:
                    Intent intent1 = new Intent();
                    intent1.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    appEntry = new AppEntry(intent1,
                            ResourceIds.string.packageapp_camera_key, ResourceIds.string.packageapp_camera, BuiltinApp.Camera.ordinal()) {};
                    break;
                case IM:
                    appEntry = new AppEntry(null,
                            ResourceIds.string.packageapp_im_key, ResourceIds.string.packageapp_im, BuiltinApp.IM.ordinal()) {};
                    break;
                case Setting:
                    // Passes 0 for the names, so this role is found only through the settings
                    // intent.
                    appEntry = new AppEntry(new Intent(
                            Settings.ACTION_SETTINGS),
                            ResourceIds.string.packageapp_setting_key, 0, BuiltinApp.Setting.ordinal()) {};
                    break;
                case Music:
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_APP_MUSIC);
                    appEntry = new AppEntry(i,
                            ResourceIds.string.packageapp_music_key, ResourceIds.string.packageapp_OEM_music, BuiltinApp.Music.ordinal()) {};
                    break;
                case Contact:
                    Intent contactsIntent = new Intent();
                    contactsIntent.setAction(Intent.ACTION_GET_CONTENT);
                    // Together with GET_CONTENT, this MIME type matches activities that offer to
                    // pick an item of that type.
                    contactsIntent.setType("vnd.android.cursor.item/phone");
                    appEntry = new AppEntry(contactsIntent,
                            ResourceIds.string.packageapp_contact_key, ResourceIds.string.packageapp_contact, BuiltinApp.Contact.ordinal()) {};
                    break;
                case Phone:
                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                    appEntry = new AppEntry(phoneIntent,
                            ResourceIds.string.packageapp_phone_key, ResourceIds.string.packageapp_phone, BuiltinApp.Phone.ordinal()) {};
                    break;
                case Mms:
                    Intent mms = new Intent(Intent.ACTION_VIEW);
                    mms.setType("vnd.android-dir/mms-sms");
                    appEntry = new AppEntry(mms,
                            ResourceIds.string.packageapp_mms_key, ResourceIds.string.packageapp_mms, BuiltinApp.Mms.ordinal()) {};
                    break;
                case Browser:
                    Intent b = new Intent(Intent.ACTION_VIEW);
                    b.addCategory(Intent.CATEGORY_BROWSABLE);
                    // An http URI plus BROWSABLE makes the query match apps that open web links.
                    b.setData(Uri.parse("http://www.baidu.com"));
                    appEntry = new AppEntry(b,
                            ResourceIds.string.packageapp_browser_key, ResourceIds.string.packageapp_browser, BuiltinApp.Browser.ordinal()) {};
                    break;
                case Theme:
                    appEntry = new AppEntry(null,
                            ResourceIds.string.packageapp_theme_key, ResourceIds.string.packageapp_theme, BuiltinApp.Theme.ordinal()) {};
                    break;
                case Store:
                    Intent s = new Intent(Intent.ACTION_MAIN);
                    s.addCategory(Intent.CATEGORY_APP_MARKET);
                    appEntry = new AppEntry(s,
                            ResourceIds.string.packageapp_store_key, ResourceIds.string.packageapp_OEM_store, BuiltinApp.Store.ordinal()) {};
                    break;
                case Map:
                    Intent m = new Intent(Intent.ACTION_MAIN);
                    m.addCategory(Intent.CATEGORY_APP_MAPS);
                    appEntry = new AppEntry(m,
                            ResourceIds.string.packageapp_map_key, ResourceIds.string.packageapp_map, BuiltinApp.Map.ordinal()) {
                        @Override
                        public String[] getKeys() {
                            return null;
                        }
                    };
                    break;
                case Recorder:
                    appEntry = new AppEntry(null,
                            ResourceIds.string.packageapp_recorder_key,
                            ResourceIds.string.packageapp_recorder, BuiltinApp.Recorder.ordinal()) {};
                    break;
                case Radio:
                    appEntry = new AppEntry(null,
                            ResourceIds.string.packageapp_radio_key, ResourceIds.string.packageapp_radio, BuiltinApp.Radio.ordinal()) {};
                    break;
                case Calendar:
                    Intent calenderintent = new Intent(Intent.ACTION_MAIN);
                    calenderintent.addCategory(Intent.CATEGORY_APP_CALENDAR);
                    appEntry = new AppEntry(calenderintent,
                            ResourceIds.string.packageapp_calendar_key, ResourceIds.string.packageapp_calendar, BuiltinApp.Calendar.ordinal()) {};
                    break;
                case Calculator:
                    appEntry = new AppEntry(null,
                            ResourceIds.string.packageapp_calculator_key, ResourceIds.string.packageapp_calculator, BuiltinApp.Calculator.ordinal()) {};
                    break;
                case Torch:
                    appEntry = new AppEntry(null,
                            ResourceIds.string.packageapp_torch_key, ResourceIds.string.packageapp_torch, BuiltinApp.Torch.ordinal()) {};
                    break;
                case Clock:
                    appEntry = new AppEntry(null,
                            ResourceIds.string.packageapp_clock_key, ResourceIds.string.packageapp_clock, BuiltinApp.Clock.ordinal()) {};
                    break;
                case Scanner:
                    appEntry = new AppEntry(null,
                            ResourceIds.string.packageapp_scanner_key, ResourceIds.string.packageapp_scanner, BuiltinApp.Scanner.ordinal()) {};
                    break;
                case Security:
                    appEntry = new AppEntry(null,
                            ResourceIds.string.packageapp_security_key, ResourceIds.string.packageapp_security, BuiltinApp.Security.ordinal()) {};
                    break;
                case Weather:
                    appEntry = new AppEntry(null,
                            ResourceIds.string.packageapp_weather_key, ResourceIds.string.packageapp_weather, BuiltinApp.Weather.ordinal()) {};
                    break;
                case Compass:
                    appEntry = new AppEntry(null,
                            ResourceIds.string.packageapp_compass_key, ResourceIds.string.packageapp_compass, BuiltinApp.Compass.ordinal()) {};
                    break;
                case FileManager:
                    appEntry = new AppEntry(null,
                            ResourceIds.string.packageapp_filemanager_key, ResourceIds.string.packageapp_filemanager, BuiltinApp.FileManager.ordinal()) {};
                    break;
                case Email:
                    Intent emailintent = new Intent(Intent.ACTION_SENDTO);
                    // A mailto URI with SENDTO matches apps that compose mail.
                    emailintent.setData(Uri.parse("mailto:someone@mail.example"));
                    appEntry = new AppEntry(emailintent,
                            ResourceIds.string.packageapp_email_key, ResourceIds.string.packageapp_email, BuiltinApp.Email.ordinal()) {};
                    break;
                case Download:
                    appEntry = new AppEntry(null,
                            ResourceIds.string.packageapp_download_key, ResourceIds.string.packageapp_download, BuiltinApp.Download.ordinal()) {};
                    break;
                case Battery:
                    appEntry = new AppEntry(null,
                            ResourceIds.string.packageapp_battery_key, ResourceIds.string.packageapp_battery, BuiltinApp.Battery.ordinal()) {};
                    break;
                case Stk:
                    appEntry = new AppEntry(null,
                            ResourceIds.string.packageapp_stk_key, ResourceIds.string.packageapp_stk, BuiltinApp.Stk.ordinal()) {
                        @Override
                        public String[] getKeys() {
                            String[] keys = null;
                            ArrayList<String> key = new ArrayList<String>();
                            if (candidateNames != null) {
                                String[] k;
                                for (String pn : candidateNames) {
                                    // Each name is matched on its own, so one missing package does
                                    // not hide the others.
                                    ResolvedTarget resolvedTarget = findMatch(launchActivities, new String[]{pn});
                                    k = describe(resolvedTarget);
                                    // describe returns the shared buffer. addAll copies its five
                                    // current references into the list, so the next describe call
                                    // overwriting the buffer does not change keys already
                                    // collected.
                                    if (k != null && k.length > 0) {
                                        key.addAll(Arrays.asList(k));
                                    } else {
                                        // With no match, the name itself and its key with a null
                                        // second part are added instead. Example: names {P, Q}
                                        // with only P installed give 5 + 2 = 7 strings.
                                        key.add(pn);
                                        key.add(ComponentKeys.toKey(pn, null));
                                    }
                                }
                                // An empty name array leaves the list empty, so keys stays null,
                                // as it does when there are no names.
                                if (key != null && key.size() > 0) {
                                    keys = key.toArray(new String[key.size()]);
                                }
                            }
                            return keys;
                        }
                    };
                    break;
                case Video:
                    appEntry = new AppEntry(null,
                            ResourceIds.string.packageapp_video_key, ResourceIds.string.packageapp_video, BuiltinApp.Video.ordinal()) {};
                    break;
                case Lewa:
                    // Both ids are 0 and the intent is null, so resolve finds nothing and getKeys
                    // returns null for this role.
                    appEntry = new AppEntry(null,
                            0, 0, BuiltinApp.Lewa.ordinal()) {};
                    break;
                case Update:
                    appEntry = new AppEntry(null,
                            ResourceIds.string.packageapp_update_key, ResourceIds.string.packageapp_update, BuiltinApp.Update.ordinal()) {};
                    break;
                case GameCenter:
                    appEntry = new AppEntry(null,
                            ResourceIds.string.packageapp_gamecenter_key, ResourceIds.string.packageapp_gamecenter, BuiltinApp.GameCenter.ordinal()) {};
                    break;
                case Note:
                    appEntry = new AppEntry(null,
                            ResourceIds.string.packageapp_note_key, ResourceIds.string.packageapp_note, BuiltinApp.Note.ordinal()) {};
                    break;
                case Search:
                    appEntry = new AppEntry(null,
                            ResourceIds.string.packageapp_search_key, ResourceIds.string.packageapp_search, BuiltinApp.Search.ordinal()) {};
                    break;
                case LauncherSettings:
                    appEntry = new AppEntry(null,
                            ResourceIds.string.packageapp_launchersettings_key, ResourceIds.string.packageapp_launchersettings, BuiltinApp.LauncherSettings.ordinal()) {};
                    break;
                case Cleaner:
                    appEntry = new AppEntry(null,
                            ResourceIds.string.packageapp_cleaner_key, ResourceIds.string.packageapp_cleaner, BuiltinApp.Cleaner.ordinal()) {};
                    break;
                case Datameter:
                    appEntry = new AppEntry(null,
                            ResourceIds.string.packageapp_datameter_key, ResourceIds.string.packageapp_datameter, BuiltinApp.Datameter.ordinal()) {};
                    break;
                case Wallpaper:
                    appEntry = new AppEntry(null,
                            ResourceIds.string.packageapp_wallpaper_key, ResourceIds.string.packageapp_wallpaper, BuiltinApp.Wallpaper.ordinal()) {};
                    break;
                case FeedBack:
                    appEntry = new AppEntry(null,
                            ResourceIds.string.packageapp_feedback_key, ResourceIds.string.packageapp_feedback, BuiltinApp.FeedBack.ordinal()) {};
                    break;
            }
            return appEntry;
        }
    }

    /**
     * Returns the singleton's own list, not a copy, so changes a caller makes are seen by every
     * later caller. Only the first call's context is used.
     */
    public static ArrayList<AppEntry> getEntries(Context c) {
        DefaultAppList appList = getInstance(c);
        return appList.entries;
    }

}
