// Stand-in for the Umeng feedback SDK's path utility (com.umeng.fb.e.d, obfuscated): the file that
// holds an image reply's picture, by the reply's key (<files>/umeng_fb/images/<key>.jpg).
package com.umeng.fb.e;

import android.content.Context;

import java.io.File;

public class d {
    public static String a(Context context, String key) {
        File dir = new File(context.getFilesDir(), "umeng_fb/images");
        dir.mkdirs();
        return new File(dir, key + ".jpg").getPath();
    }
}
