// Stand-in for the obfuscated permission helper's check (com.example.captain_miao.grantap.b.b_2),
// which no registry serves under this name: whether the app holds a permission, asked of the platform.
package com.example.captain_miao.grantap.b;

import android.content.Context;
import android.content.pm.PackageManager;

public final class b_2 {
    private b_2() {}

    public static boolean a(Context context, String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
