/*
 * Static helpers for views and packages: density-based dp to pixel conversion, two
 * installed-package checks, and enlarging a view's touch area through its parent's TouchDelegate.
 */
package com.obvitix.ad;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import java.util.List;

public class Tools {

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to nearest: 11 dp at density 1.5
        // gives 16.5, plus 0.5 is 17.
        return (int) (dipValue * scale + 0.5f);
    }

    public static boolean isPackageInstalled(String pkg, Context context) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // A NameNotFoundException leaves info null, which means not installed.
        return info == null ? false : true;
    }

    public static boolean checkPlayStoreInstalled (Context context) {
        final PackageManager pm = context.getPackageManager();
        // This flag also lists packages uninstalled with their data kept, so such a store package
        // still counts.
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.equals("com.google.market") || packageInfo.packageName
                    .equals("com.android.vending")) {

                return true;
            }
        }
        return false;
    }

    /**
     * Enlarges the touch area of the view by the given margins once the parent is laid out.
     */
    public static void expandViewTouchDelegate(final View view, final int top, final int bottom,
                                               final int left, final int right) {
        ((View)view.getParent()).post(new Runnable() {
            @Override
            public final void run() {
                // Running as a posted task lets any pending layout finish first, so getHitRect
                // returns laid-out bounds.
                final Rect bounds = new Rect();
                view.setEnabled(true);
                view.getHitRect(bounds);

                // Top and left shrink while bottom and right grow, so positive margins enlarge
                // every side.
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;

                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);

                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }
}
