package com.valvavio.launcher.model.external;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

/**
 * Static helpers shared by the launcher's model: platform checks, component lookups and the
 * launcher's own preferences.
 */
public final class ImageHelper {

    /**
     * Every get and put helper below shares this one private preferences file. Renaming it leaves
     * the values already stored behind.
     */
    private static final String PREFS = "com.android.launcher3.prefs";

    /** The permission the registration needs to read the telephony ids. */
    public static final String PHONE_STATE = android.Manifest.permission.READ_PHONE_STATE;

    /** The permissions the swipe menu and the zero screen read the call log, contacts and messages with. */
    public static final String CALL_LOG_PERMISSION = android.Manifest.permission.READ_CALL_LOG;
    public static final String CONTACTS_PERMISSION = android.Manifest.permission.READ_CONTACTS;
    public static final String SMS_PERMISSION = android.Manifest.permission.READ_SMS;

    /** The device's default icon pack, beside the launcher's config.json. */
    public static String defaultIconPackDir = "/system/etc/launcher/icons";

    /** The storage permissions the theme store asks for. */
    public static final String PERMISSION_READ_STORAGE = android.Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String PERMISSION_WRITE_STORAGE = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /** The storage permissions reading a picked image's file needs. */
    public static final String[] STORAGE_PERMISSIONS = {PERMISSION_READ_STORAGE, PERMISSION_WRITE_STORAGE};

    private ImageHelper() {}

    /** The current theme's picture of that file name, or the launcher's own one. */
    public static android.graphics.drawable.Drawable getDrawable(Context context, String fileName, int fallbackRes) {
        android.graphics.Bitmap bitmap = com.valvavio.launcher.model.IconLoader.getInstance().loadBitmap(fileName);
        return bitmap != null ? new android.graphics.drawable.BitmapDrawable(context.getResources(), bitmap)
                : context.getDrawable(fallbackRes);
    }

    /** Profiles, badges and LauncherApps exist from Lollipop on. */
    public static boolean isEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Returns the entry of the list that names c, or null. With byPackage set, an entry with an
     * empty class name stands for every class of its package.
     */
    public static ComponentName find(List<ComponentName> list, ComponentName c, boolean byPackage) {
        // A null c matches nothing. Entries of the list must not be null, since each one is
        // dereferenced.
        if (c == null) {
            return null;
        }
        // List order decides: the first exact or package-wide match is returned, not the most
        // specific one.
        for (ComponentName entry : list) {
            if (entry.equals(c) || (byPackage && TextUtils.isEmpty(entry.getClassName())
                    && entry.getPackageName().equals(c.getPackageName()))) {
                return entry;
            }
        }
        return null;
    }

    /** A resolve result that names an enabled activity; services and disabled activities are not. */
    public static boolean isUsable(ResolveInfo info) {
        return info.activityInfo != null && info.activityInfo.enabled;
    }

    /** A dotted Java name such as "com.example.Main" (an icon name "x.png" reads as one too). */
    public static boolean isClassName(String name) {
        // At least one dot is needed, so "Main" fails and "a.b" passes; a null name throws.
        return name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)+");
    }

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    /** The launcher's resumes since the last report (the ad sync reports once the user came back home). */
    public static int resumeCount;

    public static long getLong(Context context, String key, long defaultValue) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        // apply() writes to disk in the background; later reads in this process already see the
        // new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Example: 24 dp at a density of 2.0 gives 48.0 px. The result is not rounded.
     */
    public static float dpToPx(int dp, android.util.DisplayMetrics metrics) {
        return android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /** Keeps the launch count shown on an app's icon, by its class name. */
    public static void saveAppState(Context context, String className, int usage) {
        // The key is the bare class name, kept in the same file as the other preference keys.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(className, usage).apply();
    }

    public static boolean isRtl(android.content.res.Resources res) {
        return res.getConfiguration().getLayoutDirection() == android.view.View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean canResolveIntent(Context context, android.content.Intent intent) {
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /** The search box widget of the global search activity's package, or null. */
    public static android.appwidget.AppWidgetProviderInfo getSearchWidgetProvider(Context context) {
        ComponentName search = ((android.app.SearchManager) context.getSystemService(Context.SEARCH_SERVICE))
                .getGlobalSearchActivity();
        if (search == null) {
            return null;
        }
        for (android.appwidget.AppWidgetProviderInfo info : android.appwidget.AppWidgetManager
                .getInstance(context).getInstalledProviders()) {
            // The first provider of that package wins, in the order the manager lists them.
            if (info.provider.getPackageName().equals(search.getPackageName())) {
                return info;
            }
        }
        return null;
    }

    /** Drops the caches that hold bitmaps, so a crashing process frees them first. */
    public static void releaseResources() {
        com.valvavio.launcher.model.image.BitmapCacheManager.getInstance().clear();
    }

    /**
     * Brings the launcher back shortly after this process ends (a theme was applied): the
     * launcher's restart intent is scheduled with the alarm manager.
     */
    public static void restartLauncher() {
        Context context = ExternalConfig.appContext;
        // Without the application context nothing is scheduled.
        if (context == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.VALVAVIO_LAUNCHER")
                .setPackage(context.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_IMMUTABLE states the mutability that newer platform versions require. With request
        // code 0 and FLAG_UPDATE_CURRENT, every call reuses one pending intent.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm fires 500 ms from now. RTC does not wake the device, so a sleeping device
        // restarts when it next wakes. Setting the same pending intent again replaces the earlier
        // alarm.
        alarms.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pending);
    }

    /** The intent starts an activity of a system app (its own component, else the default one). */
    public static boolean canResolve(Context context, Intent intent) {
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        // Each link of the chain is checked for null. A non-system app that handles the intent
        // gives false.
        return info != null && info.activityInfo != null && info.activityInfo.applicationInfo != null
                && (info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /** The photo cut round at size px, on the background drawable, with the flag drawable over it. */
    public static Bitmap createContactPhoto(Context context, Bitmap photo, int size, int bgRes, int flagRes) {
        // Layers are drawn back to front: the background, then the round photo, then the flag over
        // the whole square.
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Drawable bg = context.getDrawable(bgRes);
        bg.setBounds(0, 0, size, size);
        bg.draw(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The photo is scaled to size by size, so a non-square photo is stretched, not cropped.
        paint.setShader(new BitmapShader(Bitmap.createScaledBitmap(photo, size, size, true),
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Example: size 96 gives a circle centred at 48,48 with radius 48, touching all four
        // edges.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        Drawable flag = context.getDrawable(flagRes);
        flag.setBounds(0, 0, size, size);
        flag.draw(canvas);
        return out;
    }

    /**
     * Turns coord, a point in descendant, into a point in root: adds the lefts and tops on the way,
     * less the scrolls of the views between (with includeRootScroll the root's too).
     */
    public static void getCoordinatesRelativeTo(View descendant, View root, int[] coord, boolean includeRootScroll) {
        // Only the descendant's offset in its parent is added; its own scroll is not subtracted.
        coord[0] += descendant.getLeft();
        coord[1] += descendant.getTop();
        View v = descendant.getParent() instanceof View ? (View) descendant.getParent() : null;
        // If root is not an ancestor, the walk runs to the top of the view tree. Example: coord
        // 5,5 in a view at 10,40, inside a parent at 20,0 that is scrolled down 30, gives 35,15.
        while (v != root && v != null) {
            coord[0] += v.getLeft() - v.getScrollX();
            coord[1] += v.getTop() - v.getScrollY();
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (includeRootScroll && root != null) {
            coord[0] -= root.getScrollX();
            coord[1] -= root.getScrollY();
        }
    }
}
