// Stand-in for the Umeng feedback SDK's image utility (com.umeng.fb.a.a_2, obfuscated): a(ctx, uri)
// says whether the URI holds a decodable image; a(bitmap) is the post-processing before the JPEG is
// written, which the stand-in leaves out (the bitmap is returned as it is).
package com.umeng.fb.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

public class a_2 {
    public a_2() {}

    public static boolean a(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            return options.outWidth > 0 && options.outHeight > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static Bitmap a(Bitmap bitmap) {
        return bitmap;
    }
}
