/*
 * Search bar widget for the launcher. Its static WidgetInfo (id -101, 4 by 1 cells) is built by
 * whichever of the constructor or getWidgetInfo runs first. createView reads the configured search
 * package and URL into static fields, inflates the layout and wires a click handler. A click
 * launches the search app, or opens the default browser at the URL when the package setting is the
 * string "null" or the launch throws. refresh does nothing.
 */
package com.obvitix.launcher.widget;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.obvitix.launcher.Launcher;
import com.obvitix.launcher.util.ComponentResolver;
import com.obvitix.launcher.util.SettingsManager;
import com.valvavio.launcher.R;

import java.util.List;

public class SearchWidget extends WidgetBase {
    /**
     * Shared by every instance; enabled is read from settings only when this is first built, so
     * later changes to that setting are not seen here.
     */
    private static WidgetInfo defaultWidgetInfo;

    /**
     * Static and overwritten by each createView, so every existing view's click uses the values
     * read by the most recently created one.
     */
    static String searchPackage;
    private static String searchUrl;
    private TextView searchEdit;

    public SearchWidget(Launcher launcher) {
        super(launcher);
        // Same lazy setup as getWidgetInfo; whichever path runs first builds an identical object.
        if (defaultWidgetInfo == null) {
            defaultWidgetInfo = new WidgetInfo(-101, 4, 1);
            defaultWidgetInfo.titleRes = R.string.widget_search;
            defaultWidgetInfo.component = new ComponentName("com.valvavio.launcher",
                    SearchWidget.class.getName());
            defaultWidgetInfo.previewRes = R.drawable.widget_search_preview;
            defaultWidgetInfo.enabled = SettingsManager.getInstance()
                    .getBoolean("config_launcher_search_widget_enable");
        }
    }

    public static WidgetInfo getWidgetInfo() {
        if (defaultWidgetInfo == null){
            defaultWidgetInfo = new WidgetInfo(-101, 4, 1);
            defaultWidgetInfo.titleRes = R.string.widget_search;
            defaultWidgetInfo.component = new ComponentName("com.valvavio.launcher",
                    SearchWidget.class.getName());
            defaultWidgetInfo.previewRes = R.drawable.widget_search_preview;
            defaultWidgetInfo.enabled = SettingsManager.getInstance()
                    .getBoolean("config_launcher_search_widget_enable");
        }
        return defaultWidgetInfo;
    }

    @Override
    public View createView() {
        // Reread on each view creation, so a new view picks up changed settings.
        searchPackage = SettingsManager.getInstance().getString("config_launcher_search_widget_app_package_name");
        Log.d("SearchWidget", "Search App: " + searchPackage);
        searchUrl = SettingsManager.getInstance().getString("config_launcher_search_widget_url");
        Log.d("SearchWidget", "Search URL: " + searchUrl);

        View view = View.inflate(launcher, R.layout.widget_search_layout, null);
        searchEdit = (TextView) view.findViewById(R.id.widget_search_edit);
        // 153 of 255 is 60% opacity; the 128 below is about half. Index 2 of the relative
        // drawables is the end drawable (order: start, top, end, bottom).
        searchEdit.getBackground().setAlpha(153);
        searchEdit.getCompoundDrawablesRelative()[2].setAlpha(128);

        searchEdit.setOnLongClickListener(launcher);

        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares with the literal string "null", not a null reference; a real null takes
                // the else branch.
                if ("null".equals(searchPackage)){
                    openBrowser();
                }else {
                    try {
                        // Any exception from the launch, including the two thrown below, falls
                        // back to the browser.
                        launchSearchApp();
                    } catch (Exception ignored) {
                        Log.d("SearchWidget", "App: " + searchPackage + "is not found!");
                        openBrowser();
                    }
                }
            }
        });

        return view;
    }

    /**
     * Launches the first launcher activity of the configured search app.
     */
    final void launchSearchApp() throws Exception {
        final PackageManager packageManager = launcher.getPackageManager();
        // Throws NameNotFoundException for a package that is not installed; the caller turns that
        // into the browser fallback.
        final PackageInfo packageInfo = packageManager.getPackageInfo(searchPackage, 0);
        final Intent appIntent = new Intent(Intent.ACTION_MAIN, null);
        appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        appIntent.setPackage(packageInfo.packageName);
        // Lists only MAIN/LAUNCHER activities of that package; a null or empty result is thrown so
        // the caller opens the browser.
        final List<ResolveInfo> list = packageManager.queryIntentActivities(appIntent, 0);
        if (list != null) {
            if (list.size() == 0)
                throw new Exception("App not found!");

            // Starts only the first non-null match. If every entry is null, nothing launches and
            // no exception reaches the caller.
            for (final ResolveInfo resolveInfo : list) {
                if (resolveInfo == null)
                    continue;
                String packageName = resolveInfo.activityInfo.packageName;
                String className = resolveInfo.activityInfo.name;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(new ComponentName(packageName, className));
                launcher.startActivity(intent);
                break;
            }
        } else {
            throw new Exception("App not found!");
        }
    }

    final void openBrowser() {
        final Uri webPage = Uri.parse(searchUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, webPage);
        // When no default browser component is resolved, nothing starts and the click is dropped.
        ComponentName componentName = ComponentResolver.getDefaultComponent(launcher,"BROWSER");
        if (componentName != null) {
            intent.setClassName(componentName.getPackageName(),componentName.getClassName());
            launcher.startActivity(intent);
        }
    }

    @Override
    public void refresh() {
        // do nothing.
    }

}
