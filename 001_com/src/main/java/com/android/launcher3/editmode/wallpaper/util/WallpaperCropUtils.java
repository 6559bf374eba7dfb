/*
 * Helpers for passing an image to the launcher's crop screen. getPathFromUri turns document Uris
 * from the external-storage, downloads and media providers into file-system paths, using
 * getDataColumn to read the _data column of a content query. createCropIntent swaps in a file Uri
 * when such a path is found and builds an explicit intent for WallpaperCropActivity with crop
 * extras. createCropImageUri supplies the file Uri used as its output extra.
 */
package com.android.launcher3.editmode.wallpaper.util;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.android.launcher3.WallpaperCropActivity;
import com.valvavio.launcher.model.external.ImageHelper;

import java.io.File;

public class WallpaperCropUtils {

    /**
     * KITKAT is API level 19, where DocumentsContract first appeared; createCropIntent checks this
     * before calling DocumentsContract.isDocumentUri.
     */
    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Returns null for any authority other than the three handled here. Storage and media document
     * ids are split at the colon into a type and the remainder.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String uriAuthority = uri.getAuthority();
        String path = null;
        if ("com.android.externalstorage.documents".equals(uriAuthority)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String split[] = docId.split(":");
            String type = split[0];
            // Only the primary volume is mapped: the id primary:Pictures/a.jpg gives the external
            // storage directory plus /Pictures/a.jpg. Any other volume leaves path null.
            if ("primary".equalsIgnoreCase(type)) {
                path = Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        } else if ("com.android.providers.downloads.documents".equals(uriAuthority)) {
            String id = DocumentsContract.getDocumentId(uri);
            // Long.valueOf throws NumberFormatException if the downloads document id is not purely
            // numeric; such ids leave path null so the original Uri is kept.
            try {
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                        Long.valueOf(id));
                path = getDataColumn(context, contentUri, null, null);
            } catch (NumberFormatException e) {
                path = null;
            }
        } else if ("com.android.providers.media.documents".equals(uriAuthority)) {
            // An id like image:123 selects the external images table and queries the row whose _id
            // is 123; video and audio ids pick their own tables the same way.
            String docId = DocumentsContract.getDocumentId(uri);
            String split[] = docId.split(":");
            String type = split[0];
            Uri contentUri = null;
            if ("image".equals(type)) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(type)) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            final String selection = "_id=?";
            final String[] selectionArgs = new String[]{split[1]};

            path = getDataColumn(context, contentUri, selection, selectionArgs);
        }


        return path;
    }

    /**
     * Returns the _data string of the first row only. It returns null when the check on
     * ImageHelper.STORAGE_PERMISSIONS is false, when the cursor is null or empty, or when the
     * query throws. The finally block closes the cursor on every path, including the return from
     * inside the try.
     */
    public static String getDataColumn(Context context, Uri uri, String selection,
                                        String[] selectionArgs) {
        if (!com.example.captain_miao.grantap.b.b_2.a(context, ImageHelper.STORAGE_PERMISSIONS)) {
            return null;
        }
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                // If the provider has no _data column this throws IllegalArgumentException, which
                // the catch below turns into a null result.
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }


    /**
     * Points at a file named cropped_image in the com.valvavio.launcher folder of public external
     * storage. Missing parent folders are created, and createNewFile leaves an existing file
     * untouched. The file Uri is returned even if these steps threw.
     */
    public static Uri createCropImageUri() {
        Uri imageUri;

        File file = new File(Environment.getExternalStoragePublicDirectory("com.valvavio.launcher"),
                "cropped_image");

        try {
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (Exception e) {
        }
        imageUri = Uri.fromFile(file);
        return imageUri;

    }

    public static Intent createCropIntent(Context context, Uri uri, int w, int h, Uri imageUri) {
        // A document Uri is replaced by a file Uri only when a path is resolved; otherwise the
        // original Uri is used unchanged.
        if (WallpaperCropUtils.isKitKatOrLater() && DocumentsContract.isDocumentUri(context, uri)) {
            final String path = getPathFromUri(context, uri);
            if (path != null) {
                uri = Uri.fromFile(new File(path));
            }
        }

        Intent intent = new Intent("android.service.wallpaper.CROP_AND_SET_WALLPAPER2");
        // The explicit component sends the intent to WallpaperCropActivity in this app, whatever
        // the action string says.
        intent.setComponent(new ComponentName(context, WallpaperCropActivity.class));
        // With a null Uri, the intent is returned with no data and no crop extras.
        if (uri != null) {
            try {
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("crop", "true");
                // Aspect ratio and output size both use w and h: 1080 and 1920 ask for a 1080:1920
                // crop scaled to 1080 by 1920 pixels.
                intent.putExtra("aspectX", w);
                intent.putExtra("aspectY", h);
                intent.putExtra("scaleUpIfNeeded", true);
                intent.putExtra("outputX", w);
                intent.putExtra("outputY", h);
                intent.putExtra("scale", true);
                // The cropped image goes to imageUri rather than coming back as a bitmap, because
                // return-data is false; outputFormat is the enum name JPEG.
                intent.putExtra("output", imageUri);
                intent.putExtra("return-data", false);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                intent.putExtra("noFaceDetection", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return intent;
    }
}
