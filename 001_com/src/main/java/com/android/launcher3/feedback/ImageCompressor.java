/*
 * Turns a picked image into a downscaled JPEG file named from a key, and reports the outcome to a
 * Handler as a Bundle holding "success" and "key". Decoding shrinks the image by an integer sample
 * factor based on the screen's longer side. Compression and file writing run on an AsyncTask, and
 * the report is sent from onPostExecute on the main thread. On any exception the partly written
 * file is deleted and success is false.
 */
package com.android.launcher3.feedback;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class ImageCompressor extends com.umeng.fb.a.a_2 {
    private static final String TAG = ImageCompressor.class.getName();

    public ImageCompressor() {}

    private static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    // compresses the image in the background and reports "success" and "key" to the handler
    public static void compressAndSend(final Context context, final Uri uri, final String key, Handler handler) {
        // doInBackground runs compressToFile off the main thread; onPostExecute, on the main
        // thread, sends the report.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... avoid) {
                return compress(avoid);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                this.notifyResult((boolean)result);
            }

            protected Boolean compress(Void... avoid) {
                return compressToFile(context, uri, key);
            }

            protected void notifyResult(Boolean result) {
                super.onPostExecute(result);
                // The message carries no what value, so the receiver reads only the Bundle.
                Message msgObj = new Message();
                Bundle b = new Bundle();
                b.putBoolean("success", result);
                b.putString("key", key);
                msgObj.setData(b);
                handler.sendMessage(msgObj);
            }
        }.execute();
    }

    private static boolean compressToFile(Context context, Uri uri, String key) {
        boolean compressResult = true;
        FileOutputStream fileOutputStream = null;
        String filePathName = com.umeng.fb.e.d.a(context, key);
        // The File is created before decoding so that the catch block can delete whatever was
        // written.
        File file = new File(filePathName);
        Bitmap bitmap = null;

        try {

            bitmap = a(ImageCompressor.decodeSampledBitmap(context, uri));
            fileOutputStream = new FileOutputStream(file);
            if (bitmap != null) {
                // The JPEG is written at quality 80; when the bitmap is null, nothing is written
                // to the opened file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            }
        } catch (Exception e) {
            // Any failure while decoding, opening or writing lands here; the finally block then
            // recycles the bitmap and closes the stream on both paths.
            file.delete();
            e.printStackTrace();
            compressResult = false;
        } finally {
            recycleBitmap(bitmap);
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return compressResult;
    }


    // decodes the image scaled down so its longer side is not much larger than the screen
    private static synchronized Bitmap decodeSampledBitmap(Context context, Uri uri) throws IOException {
        // The method is static and synchronized, so only one decode runs at a time across all
        // callers.
        ContentResolver resolver = context.getContentResolver();
        InputStream input = resolver.openInputStream(uri);
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and consumes the stream, so a second stream is
        // opened for the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(input, null, options);
        input.close();
        // A dimension of -1 means the bounds could not be read, so null is returned without a
        // second decode.
        if ((options.outWidth != -1) && (options.outHeight != -1)) {
            int maxSize = (options.outHeight <= options.outWidth)?options.outWidth:options.outHeight;
            int maxScreenSize = getScreenMaxSize(context);
            // Integer division sets the factor. A 4000-pixel side on a 1920-pixel screen gives
            // 4000/1920 = 2, which decodes at about half size, while 3000/1920 truncates to 1,
            // which means full size.
            int inSampleSize = (maxSize > maxScreenSize)?maxSize / maxScreenSize:1;

            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;

            InputStream realInput = resolver.openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(realInput, null, options);
            realInput.close();
        } else {
            bitmap = null;
        }
        return bitmap;
    }


    private static int getScreenMaxSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        // Taking the larger dimension makes the limit independent of orientation; for example,
        // 1080×2340 gives 2340.
        int ret = (dm.heightPixels > dm.widthPixels)?dm.heightPixels:dm.widthPixels;
        return ret;
    }
}
