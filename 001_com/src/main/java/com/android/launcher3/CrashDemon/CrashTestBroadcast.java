/*
 * Test receiver keyed by the int extra "code": 1 throws a NullPointerException inside onReceive,
 * and 2 busy-waits the receiving thread for 10 seconds. 3 broadcasts the install action with a
 * fixed APK path and this package name, and any other or missing code (-1) does nothing.
 */
package com.android.launcher3.CrashDemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CrashTestBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int code = intent.getIntExtra("code",-1);
        switch (code){
            case 1:
                CrashHelper.throwNullPointer();
                break;
            case 2:
                CrashHelper.blockThread(10000);
                break;
            case 3:
                Intent i = new Intent("com.valvavio.launcher.action.ACTION_INSTALL");
                i.putExtra("extra_install_path", "/sdcard/Downloads/launcher.apk");
                i.putExtra("extra_package_name", context.getPackageName());
                context.sendBroadcast(i);
                break;
            default:
                break;

        }

    }
}
