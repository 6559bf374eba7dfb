/*
 * Presents a ShortPlugInfo plugin as a ResolveInfo so it can be listed like an installed activity.
 * The icon and label come from the plugin info, and the activityInfo comes from the plugin's own
 * ResolveInfo. getCreateIntent builds a shortcut-install intent holding a name, a bitmap icon and
 * a click intent. The click intent targets PlugContentActivity in the host package and carries the
 * plugin's package, class and dex load path as extras. createItemInfo passes that intent to
 * InstallShortcutReceiver, and removeViewsOnDestop builds the same kind of ShortcutInfo so the
 * callbacks can remove it.
 */
package com.android.launcher3.plugin.views;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.android.launcher3.plugin.IDesktopElement;
import com.android.launcher3.plugin.PlugContentActivity;
import com.android.launcher3.plugin.PluginManager;
import com.android.launcher3.plugin.policy.PlugInfo;
import com.android.launcher3.plugin.policy.ShortPlugInfo;
import com.valvavio.launcher.model.InstallShortcutReceiver;
import com.valvavio.launcher.model.ShortcutInfo;

import java.util.ArrayList;

@SuppressWarnings("FieldCanBeLocal")
public class CustomShortcut extends ResolveInfo implements IDesktopElement {

    ShortPlugInfo mInfo;
    Intent onClickIntent;

    /**
     * The argument must be a ShortPlugInfo, or the cast throws ClassCastException.
     */
    public CustomShortcut(PlugInfo plugInfo) {
        mInfo = (ShortPlugInfo) plugInfo;
        this.resolvePackageName = CustomShortcut.class.getName();
        copy(mInfo.getResolveInfo());
    }

    private void copy(ResolveInfo resolveInfo) {
        // Only activityInfo is taken, and the object is shared with the plugin's ResolveInfo, not
        // duplicated.
        this.activityInfo = resolveInfo.activityInfo;
    }

    @Override
    public Drawable loadIcon(PackageManager pm) {
        return mInfo.getPreview();
    }

    @Override
    public CharSequence loadLabel(PackageManager pm) {
        return mInfo.getPlugTittle();
    }

    public String getLoadPath() {
        return mInfo.loadPath;
    }

    public ComponentName getComponentName() {
        return mInfo.getProvider();
    }

    /**
     * Creates a {@link ShortcutInfo} for this shortcut through {@link InstallShortcutReceiver}.
     *
     * @param context
     * the context whose package hosts the shortcut
     * @return the created shortcut info
     */
    @Override
    public com.valvavio.launcher.model.ShortcutInfo createItemInfo(Context context) {
        return InstallShortcutReceiver.createShortcutInfo(context, getCreateIntent(context));
    }

    public Intent getCreateIntent(String packageName) {
        Drawable icon = loadIcon(null);
        // The preview must be a BitmapDrawable, or this cast throws; a null preview fails later at
        // getBitmap.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
        // The click intent is cached in the field, so only the package name from the first call is
        // used for all later calls.
        onClickIntent = getOnClickIntent(packageName);

        // 设置快捷方式属性
        Intent shortcutIntent = new Intent();
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, onClickIntent);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, loadLabel(null));
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmapDrawable.getBitmap());
        return shortcutIntent;
    }

    public Intent getCreateIntent(Context context) {
        return getCreateIntent(context.getPackageName());
    }

    public Intent getOnClickIntent(String packageName) {
        // Built lazily, once per instance.
        if (onClickIntent == null) {

            onClickIntent = new Intent("android.intent.action.MAIN");
            onClickIntent.putExtra("plugin_package_name", getComponentName().getPackageName());
            onClickIntent.putExtra("plugin_class_name", getComponentName().getClassName());
            // Marks the launch as coming from a desktop shortcut rather than from a plugin.
            onClickIntent.putExtra("open_from_plugin", false);
            onClickIntent.putExtra("dex_load_path", getLoadPath());

            // Explicit component in the host package, so the click always opens
            // PlugContentActivity, which receives the plugin details through the extras above.
            onClickIntent.setClassName(packageName, PlugContentActivity.class.getName());
        }
        return onClickIntent;
    }

    @Override
    public void removeViewsOnDestop(Context context, PluginManager.RemoveOrAddWidgetsCallbacks removeOrAddWidgetsCallbacks) {
        ArrayList<ShortcutInfo> removeShortcuts = new ArrayList<>();
        // A fresh ShortcutInfo is built from the create intent; if creation returns null, the
        // callback still receives an empty list.
        ShortcutInfo shortcutInfo = createItemInfo(context);
        if (shortcutInfo != null) {
            removeShortcuts.add(shortcutInfo);
        }

        removeOrAddWidgetsCallbacks.removeShortcutFromDestop(removeShortcuts);
    }
}
