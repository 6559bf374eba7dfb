// Stand-in for GrantAp's PermissionUtils (com.example.captain_miao.grantap, shrunk names), which no
// registry serves: a(context, permissions...) says whether every permission is granted.
package com.example.captain_miao.grantap.b;

import android.content.Context;
import android.content.pm.PackageManager;

public final class b_2 {
    private b_2() {}

    public static boolean a(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
