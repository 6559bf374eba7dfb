/*
 * Sets up an activity's action bar with a custom title or tab layout and, on KitKat and later,
 * adds views that paint behind translucent system bars. setupActionBar is the entry point: it
 * installs the custom view, and on KitKat and later first marks the status bar translucent, then
 * calls setupSystemBars. That method reads the translucency flags, measures the bars through
 * SystemBarConfig and adds the shim views to the decor view. Colors come from ThemeManager's
 * static fields, and the helper registers as an observer there so update can recolor the bar and
 * title; detach removes that registration.
 */
package com.obvitix.style.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvitix.style.AppResources;
import com.obvitix.style.theme.ThemeManager;

import java.lang.reflect.Method;
import java.util.Observable;
import java.util.Observer;

/**
 * Sets up a custom action bar and translucent system bars for an activity.
 */
public class ActionBarHelper implements Observer {

    /**
     * Read once in the static block; it stays null below KitKat or when the read fails, and then
     * hasNavigationBarSetting applies no override.
     */
    private static String mainKeysProperty;// 该系统属性的值标志系统是否有物理导航键盘或是屏幕导航键盘
    private SystemBarConfig systemBarConfig;
    private boolean tabsVisible;// 是否显示除状态栏以外的视图
    // 是否半透明的状态栏
    private boolean translucentStatus;
    /**
     * After setupSystemBars this is true only if the device also has an on-screen navigation bar.
     */
    private boolean translucentNavigation;
    /**
     * Set by setupActionBar and checked in update, so theme changes skip an activity that was
     * never set up.
     */
    Activity activity;
    /**
     * Set only when tabs are requested; otherwise it stays null.
     */
    PagerSlidingTabStrip tabStrip; // 顶栏
    /**
     * Set only on the title-layout path, so it is null with tabs; setTitle and update check for
     * that.
     */
    private TextView titleView;
    /**
     * Created only when translucentStatus is true, and every use in this class sits behind that
     * flag.
     */
    private View statusBarView;
    private View navigationBarView;
    /**
     * Holder from the title layout, handed out by getRightContainer; null when tabs are shown.
     */
    private LinearLayout rightContainer;

    /**
     * Only FLAG_TRANSLUCENT_STATUS is set or cleared and other window flags are kept; the change
     * takes effect when the attributes are passed back through setAttributes.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setWindowTranslucent(Activity activity, boolean on) {
        Window win = activity.getWindow();
        android.view.WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    static {
        // 当这一系统属性为1时表示系统使用物理导航按键,为0时表示系统使用屏幕导航图标
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// KK以上才支持
            try {
                // SystemProperties is not public API, so it is reached by reflection, and the
                // static get(String) is invoked with a null receiver.
                Class<?> spClz = Class.forName("android.os.SystemProperties");
                Method method = spClz.getDeclaredMethod("get", String.class);
                method.setAccessible(true);
                mainKeysProperty = (String) method.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
                mainKeysProperty = null;
            }
        }
    }

    /**
     * Helper class for describing system bar sizes for applications with
     * translucent system bars.
     */
    public static class SystemBarConfig {
        private final boolean translucentStatus; // 状态栏是否透明
        private final boolean translucentNavigation;// 导航栏是否透明
        private final int statusBarHeight;// 状态栏（通知栏）高度
        private final int actionBarHeight;// ActionBar高度
        private final boolean hasNavigationBarFlag; // 是否有屏幕导航图标,即制标志是否显示
        private final int navigationBarHeight;// 屏幕导航图标高度
        private final int navigationBarWidth; // 屏幕导航图标宽度
        private final boolean portrait;
        private final float smallestWidthDp;

        /**
         * The order of the assignments matters: portrait must be set before
         * computeNavigationBarHeight picks the portrait or landscape resource name.
         */
        private SystemBarConfig(Activity activity, boolean translucentStatus, boolean traslucentNavigation) {
            Resources res = activity.getResources();
            portrait = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            smallestWidthDp = getScreenSmallestWidthDp(activity);
            statusBarHeight = getDimensionByName(res, "status_bar_height");
            actionBarHeight = getActionBarSize(activity);
            navigationBarHeight = computeNavigationBarHeight(activity);
            navigationBarWidth = computeNavigationBarWidth(activity);
            // A bar counts as present exactly when the measured height is positive, so a missing
            // dimen resource counts as no bar.
            hasNavigationBarFlag = navigationBarHeight > 0;

            this.translucentStatus = translucentStatus;
            this.translucentNavigation = traslucentNavigation;
        }

        // 导航栏是否位于屏幕底部（平板或竖屏）
        public boolean isTablet() {
            // Returns true when the smallest width is at least 600dp or the screen is portrait; a
            // narrow screen in landscape gets false, and its bar is then handled as a column on
            // the right.
            return smallestWidthDp >= 600.0f || portrait;
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private int getActionBarSize(Context context) {
            int result = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Calculate ActionBar height
                TypedValue tv = new TypedValue();
                // Resolves android:actionBarSize from the theme and converts the complex dimension
                // to pixels; a theme value of 56dp at density 3.0 gives 168. Below ICS the result
                // stays 0.
                context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
                result = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
            }
            return result;
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private int computeNavigationBarHeight(Context context) {
            int result = 0;
            Resources resources = context.getResources();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (hasNavigationBarSetting(context)) {
                    // Portrait and landscape use different system dimen names; either lookup
                    // yields 0 when the name is absent.
                    result = getDimensionByName(resources, portrait ? "navigation_bar_height" : "navigation_bar_height_landscape");
                }
            }
            return result;
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private int computeNavigationBarWidth(Context context) {
            int result = 0;
            Resources resources = context.getResources();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (hasNavigationBarSetting(context)) {
                    // Read whatever the orientation; callers use it only where isTablet is false.
                    result = getDimensionByName(resources, "navigation_bar_width");
                }
            }
            return result;
        }

        /**
         * 根据系统属性或系统的资源配置判断是否有屏幕导航图标
         */
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private boolean hasNavigationBarSetting(Context context) {
            boolean result = true;
            Resources resources =  context.getResources();
            int resourceId = resources.getIdentifier("config_showNavigationBar",
                    "bool", "android");
            // The framework's config_showNavigationBar gives the first answer; the system property
            // then overrides it, 1 forcing no on-screen bar and 0 forcing one, while any other
            // value or null keeps the resource's answer.
            if (resourceId != 0) {
                result = resources.getBoolean(resourceId);
                // system property override
                if ("1".equals(mainKeysProperty)) {// 强制有按键
                    result = false;
                } else if ("0".equals(mainKeysProperty)) {// 强制没有按键
                    result = true;
                }
            }
            else {
                // Without the framework resource, an on-screen bar is assumed when the device has
                // no permanent menu key.
                result = ViewConfiguration.get(context).hasPermanentMenuKey() == false;
            }

            return result;
        }

        private int getDimensionByName(Resources resources, String name) {
            int result = 0;
            // getIdentifier returns 0 for an unknown name, so a missing dimen yields 0 pixels
            // instead of an exception.
            int resourceId = resources.getIdentifier(name, "dimen", "android");
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId);
            }
            return result;
        }

        @SuppressLint("NewApi")
        private float getScreenSmallestWidthDp(Activity activity) {
            DisplayMetrics dm = new DisplayMetrics();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            } else {
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            }
            // Both sides are converted to dp and the smaller is kept, so orientation does not
            // matter: 1080x1920 at density 3.0 gives min(360, 640) = 360dp.
            return Math.min(dm.widthPixels / dm.density, dm.heightPixels / dm.density);
        }
        public int getStatusBarHeight() {
            return statusBarHeight;
        }

        public boolean hasNavigationBar() {
            return hasNavigationBarFlag;
        }

        public int getNavigationBarHeight() {
            return navigationBarHeight;
        }

        public int getNavigationBarWidth() {
            return navigationBarWidth;
        }

    }

    public void setupSystemBars(Activity activity) {
        final Window window = activity.getWindow();
        final ViewGroup decorView = (ViewGroup) window.getDecorView();

        // The theme attributes are read first and then OR-ed with the window flags, so either
        // source turns translucency on; below KitKat both stay false and no shim is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TypedArray a = activity.obtainStyledAttributes(new int[]{
                    android.R.attr.windowTranslucentStatus,
                    android.R.attr.windowTranslucentNavigation
            });
            try {
                translucentStatus = a.getBoolean(0, false);
                translucentNavigation = a.getBoolean(1, false);
            } finally {
                // The TypedArray is recycled in finally so it is released even if a read throws.
                a.recycle();
            }
            WindowManager.LayoutParams winParams = window.getAttributes();
            final int translucentStatusFlag = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if ((winParams.flags & translucentStatusFlag) != 0) {
                translucentStatus = true;
            }
            final int translucentNavFlag = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            if ((winParams.flags & translucentNavFlag) != 0) {
                translucentNavigation = true;
            }
        }

        // Record which type of device is it
        systemBarConfig = new SystemBarConfig(activity, translucentStatus, translucentNavigation);
        // Navigation translucency is dropped when there is no on-screen bar, so neither the
        // navigation shim nor the status strip's right margin is applied.
        translucentNavigation = systemBarConfig.hasNavigationBar() && translucentNavigation;

        // Handle  different device type according to the sys config flags
        if (translucentStatus) {
            // This must come after systemBarConfig is built, because the shims take their sizes
            // from it.
            addStatusBarView(activity, decorView);
        }

        if (translucentNavigation) {
            addNavigationBarView(activity, decorView);
        }
    }

    /**
     * Requires an activity whose getActionBar returns a bar. The title layout, its color and the
     * up button are set up the same way in both branches.
     */
    public void setupActionBar(final Activity activity, boolean tabsVisible, boolean backNavi) {
        this.activity = activity;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            activity.getActionBar().setDisplayShowHomeEnabled(false);
            activity.getActionBar().setDisplayShowTitleEnabled(false);
            activity.getActionBar().setDisplayShowCustomEnabled(true);

            if (tabsVisible) {
                activity.getActionBar().setCustomView(AppResources.Layout.custom_tab);
                // The tab strip is looked up only after setCustomView has inflated the layout into
                // the action bar, so findViewById can reach it.
                tabStrip = (PagerSlidingTabStrip) activity.findViewById(AppResources.Id.slidingTabStrip);
            } else {
                activity.getActionBar().setCustomView(AppResources.Layout.custom_title);
                titleView = (TextView) activity.findViewById(AppResources.Id.title);
                rightContainer = (LinearLayout) activity.findViewById(AppResources.Id.right);
                setTitle(activity.getTitle().toString());
                // Title text is black on the light theme and white otherwise; update applies the
                // same rule.
                if (ThemeManager.lightTheme) {
                    titleView.setTextColor(0xFF000000);
                } else {
                    titleView.setTextColor(0xFFFFFFFF);
                }
                if (backNavi) {
                    activity.findViewById(AppResources.Id.up).setVisibility(View.VISIBLE);
                    activity.findViewById(AppResources.Id.up).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The up button finishes the activity rather than navigating to a
                            // parent.
                            activity.finish();
                        }
                    });
                }
            }
        } else {
            // Devices whose board or manufacturer matches the checked name are left without the
            // flag; elsewhere it is set before setupSystemBars so the flag check there reports a
            // translucent status bar.
            if (Build.BOARD.compareToIgnoreCase("Meizu") != 0
                    && Build.MANUFACTURER.compareToIgnoreCase("Meizu") != 0) {
                setWindowTranslucent(this.activity, true);
            }
            // The shims are added hidden; the following setStatusBarVisible(true) reveals the
            // status strip.
            setupSystemBars(activity);
            // 显示状态栏
            setStatusBarVisible(true);
            activity.getActionBar().setDisplayShowHomeEnabled(false);
            activity.getActionBar().setDisplayShowTitleEnabled(false);
            activity.getActionBar().setDisplayShowCustomEnabled(true);
            if (tabsVisible) {
                activity.getActionBar().setCustomView(AppResources.Layout.custom_tab);
                tabStrip = (PagerSlidingTabStrip) activity.findViewById(AppResources.Id.slidingTabStrip);
            } else {
                activity.getActionBar().setCustomView(AppResources.Layout.custom_title);
                titleView = (TextView) activity.findViewById(AppResources.Id.title);
                rightContainer = (LinearLayout) activity.findViewById(AppResources.Id.right);
                setTitle(activity.getTitle().toString());
                if (ThemeManager.lightTheme) {
                    titleView.setTextColor(0xFF000000);
                } else {
                    titleView.setTextColor(0xFFFFFFFF);
                }
                if (backNavi) {
                    activity.findViewById(AppResources.Id.up).setVisibility(View.VISIBLE);
                    activity.findViewById(AppResources.Id.up).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.finish();
                        }
                    });
                }
            }

        }
        // Applies the current theme color, then subscribes, so later theme changes reach update
        // until detach is called.
        setActionBarColor(ThemeManager.actionBarColor, activity);
        ThemeManager.getInstance().addObserver(this);// 监听RGB值的变化
    }

    public void setTitle(String title) {
        // This is a no-op before setupActionBar or when tabs were chosen.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public LinearLayout getRightContainer() {
        return rightContainer;
    }

    // 设置是否显示除状态栏以外的视图
    public void setStatusBarVisible(boolean visible) {
        // Besides recording the flag, this toggles the status strip, which exists only when
        // translucentStatus is true.
        tabsVisible = visible;
        if (translucentStatus) {// 支持半透明状态栏
            statusBarView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setActionBarColor(int c, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The action bar background always comes from ThemeManager.actionBarColor, while c
            // paints only the status strip; both callers here pass that same field.
            activity.getActionBar().setBackgroundDrawable(new ColorDrawable(ThemeManager.actionBarColor));
            if (translucentStatus) {
                statusBarView.setBackgroundColor(c);
            }
        } else {
            activity.getActionBar().setBackgroundDrawable(new ColorDrawable(ThemeManager.actionBarColor));
        }
    }

    private void addStatusBarView(Context context, ViewGroup decorView) {
        statusBarView = new View(context);
        // A full-width strip as tall as the status bar, pinned to the top of the decor view.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, systemBarConfig.getStatusBarHeight());
        lp.gravity = Gravity.TOP;
        // With a translucent nav column on the right, the strip stops short of it: on a
        // 1920-pixel-wide screen with a 144-pixel nav width it is 1776 pixels wide.
        if (translucentNavigation && !systemBarConfig.isTablet()) {
            lp.rightMargin = systemBarConfig.getNavigationBarWidth();
        }
        statusBarView.setLayoutParams(lp);
        // Semi-transparent black placeholder until setActionBarColor paints it with the theme
        // color.
        statusBarView.setBackgroundColor(0x99000000);
        statusBarView.setVisibility(View.GONE);
        // Beneath the content: where the window is not inset for a status bar, the action bar stays on top.
        decorView.addView(statusBarView, 0);
    }

    /**
     * Add navigation bar shim view. If it is tablet,
     * adding a gravity bottom shim, otherwise, adding right shim for vertical navigation bar.
     */
    private void addNavigationBarView(Context context, ViewGroup decorView) {
        navigationBarView = new View(context);
        FrameLayout.LayoutParams lp;
        if (systemBarConfig.isTablet()) {
            // Bottom system bar
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    systemBarConfig.getNavigationBarHeight());
            lp.gravity = Gravity.BOTTOM;
        } else {
            // Right system bar
            lp = new FrameLayout.LayoutParams(systemBarConfig.getNavigationBarWidth(),
                    FrameLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.RIGHT;
        }
        navigationBarView.setLayoutParams(lp);
        navigationBarView.setBackgroundColor(0x99000000);
        navigationBarView.setVisibility(View.GONE);
        // Added without an index, so unlike the status strip it is drawn after the existing decor
        // children.
        decorView.addView(navigationBarView);
    }

    public void detach() {
        // Pairs with the addObserver in setupActionBar; until this runs the ThemeManager instance
        // keeps a reference to this helper and, through it, the activity.
        ThemeManager.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Skips an activity that was never set up or is finishing; otherwise recolors the bar and,
        // when the title layout is used, the title text.
        if (activity != null && !activity.isFinishing()) {
            setActionBarColor(ThemeManager.actionBarColor, activity);
            if (titleView != null) {
                if (ThemeManager.lightTheme) {
                    titleView.setTextColor(0xFF000000);
                } else {
                    titleView.setTextColor(0xFFFFFFFF);
                }
            }
        }
    }


}
