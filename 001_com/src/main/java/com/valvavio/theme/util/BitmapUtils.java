/*
 * Decodes and resizes bitmaps from zip entries, streams and files, and tests file names for image
 * extensions. The zip and file paths decode twice: first only the bounds, then the pixels with a
 * power-of-two sample size from calculateSampleSize, followed by a Matrix scale to the final size.
 * computeTargetSize works out the fitted length for one axis and is called once per axis with its
 * arguments swapped. Each resizing path recycles the source bitmap after making the scaled copy.
 */
package com.valvavio.theme.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class BitmapUtils {
    private static final Logger.LogTag logTag = new Logger.LogTag("BitmapUtils");

    /**
     * Compared against the lowercased text after the last dot in isImageFile, so matching ignores
     * case.
     */
    private static String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png"};

    /**
     * The result is the output length along the first of the two original dimensions; callers swap
     * both the requested and the original width and height to get the other axis.
     */
    private static int computeTargetSize(int requestedWidth, int requestedHeight, int originalWidth, int originalHeight) {
        // Both zero means no limit, so the original length is kept.
        if (requestedWidth == 0 && requestedHeight == 0) {
            return originalWidth;
        } else if (requestedWidth == 0) {
            // Only the other axis is limited, so this axis scales by the same factor: requested
            // height 500 of a 2000x1000 original gives 500/1000*2000 = 1000.
            return (int) (((double) requestedHeight / originalHeight) * originalWidth);
        } else if (requestedHeight != 0) {
            // Fit to specified bounds
            double originalRatio = (double) originalHeight / originalWidth;
            // Worked example for 2000x1000 into 800x800: the width call has ratio 0.5 and
            // 800*0.5=400 is not over 800, so it returns 800; the swapped height call has ratio
            // 2.0 and 1600 > 800, so it returns 800/2.0 = 400, giving 800x400.
            if (requestedWidth * originalRatio > requestedHeight) {
                return (int) (requestedHeight / originalRatio);
            }
        }
        // Reached when only this axis is given or when this axis is the binding one; the swapped
        // call for the other axis then takes a proportional branch.
        return requestedWidth;
    }

    /**
     * Returns the entry's image no larger than the fitted size, with its aspect ratio kept, or
     * null on an I/O error or an undecodable image; a zero desired size on one axis lets that axis
     * follow from the other.
     */
    public static Bitmap loadBitmapFromZip(ZipFile zipResources, String filePath, int desiredWidth, int desiredHeight) {
        InputStream imageStream = null;
        try {
            ZipEntry wallpaperEntry = zipResources.getEntry(filePath);
            imageStream = zipResources.getInputStream(wallpaperEntry);
            Bitmap resizedBitmap;
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // The first pass reads only the header dimensions into outWidth and outHeight, without
            // allocating pixels.
            bitmapOptions.inJustDecodeBounds = true;
            bitmapOptions.inSampleSize = 4;
            BitmapFactory.decodeStream(imageStream, null, bitmapOptions);
            int imageHeight = bitmapOptions.outHeight;
            int imageWidth = bitmapOptions.outWidth;
            int fittedWidth = computeTargetSize(desiredWidth, desiredHeight, imageWidth, imageHeight);
            // The same helper with width and height swapped yields the height, so 2000x1000 into
            // 800x800 gives 800x400.
            int fittedHeight = computeTargetSize(desiredHeight, desiredWidth, imageHeight, imageWidth);

            bitmapOptions.inJustDecodeBounds = false;
            // The largest power of two that keeps the decoded image at least the fitted size on
            // both axes, so the Matrix step below only ever shrinks.
            bitmapOptions.inSampleSize = calculateSampleSize(imageWidth, imageHeight, fittedWidth, fittedHeight);
            // The bounds pass read from the first stream, so a fresh stream is opened on the same
            // entry before the pixels are decoded.
            imageStream = zipResources.getInputStream(wallpaperEntry);
            resizedBitmap = BitmapFactory.decodeStream(imageStream, null, bitmapOptions);
            // A negative desired size also makes this true, and the later scale then yields an
            // empty or negative factor.
            if (resizedBitmap != null && (resizedBitmap.getWidth() > fittedWidth || resizedBitmap.getHeight() > fittedHeight)) {
                // Scale to fit
                int width = resizedBitmap.getWidth();
                int height = resizedBitmap.getHeight();
                Matrix matrix = new Matrix();
                // Width and height scale to the fitted size, which keeps the aspect ratio.
                matrix.postScale((float)fittedWidth/width, (float)fittedHeight/height);
                // Continuing the example, a 2000x1000 image sampled by 2 decodes to 1000x500,
                // which exceeds 800x400 and is scaled by 0.8 on both axes.
                Bitmap scaledBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, width, height, matrix, true);
                resizedBitmap.recycle();
                resizedBitmap = scaledBitmap;
            }
            return resizedBitmap;
        } catch (IOException e) {
            Logger.logError(logTag, "parseBitmap IO Error: " + e.getLocalizedMessage());
            return null;
        } finally {
            if (imageStream != null) {
                try {
                    imageStream.close();
                } catch (IOException e) {
                    Logger.logError(logTag, "parseBitmap Zip file: close input stream error: "
                            + e.getLocalizedMessage());
                }
            }
        }
    }


    /**
     * decode bitmap fit width
     */
    public static Bitmap decodeBitmapFitWidth(InputStream imageStream, int desiredWidth) {
        // Decodes at full size with default options, then scales uniformly so the width equals
        // desiredWidth and the height follows; returns null if decoding fails.
        Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, null);
        if (bitmap != null) {
            Logger.logDebug(logTag, "Has bitmap: Size: " + bitmap.getWidth() + "x" + bitmap.getHeight());
            try {
                // Once a bitmap has been decoded, the caller's stream is closed here.
                imageStream.close();
            } catch (IOException e) {
                Logger.logError(logTag, "Close input stream error");
            }
            // 图片的宽度要与指定的宽度相等
            if (bitmap.getWidth() != desiredWidth) {
                // Scale to fit
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                Matrix matrix = new Matrix();
                // One factor serves both axes: 1080x1920 with desiredWidth 720 uses 0.667 and
                // yields 720x1280.
                matrix.postScale((float) desiredWidth / width, (float) desiredWidth / width);
                Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                bitmap.recycle();
                Logger.logDebug(logTag, "Has Fixed bitmap: Size: " + resizedBitmap.getWidth() + "x" + resizedBitmap.getHeight());
                bitmap = resizedBitmap;
            }
        } else {
            return null;
        }
        return bitmap;
    }

    /**
     * 解析bitmap
     */
    public static Bitmap decodeBitmapExact(InputStream imageStream, int desiredWidth, int desiredHeight) {
        // Unlike decodeBitmapFitWidth, each axis gets its own factor, so the result is exactly
        // desiredWidth x desiredHeight and the aspect ratio may change; returns null if decoding
        // fails.
        Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, null);
        if (bitmap != null) {
            Logger.logDebug(logTag, "Has bitmap: Size: " + bitmap.getWidth() + "x" + bitmap.getHeight()
                    + "\tDesired:" + desiredWidth + "x" + desiredHeight);
            try {
                imageStream.close();
            } catch (IOException e) {
                Logger.logError(logTag, "Close input stream error");
            }
            if (bitmap.getWidth() != desiredWidth || bitmap.getHeight() != desiredHeight) {
                // Scale to fit
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                Matrix matrix = new Matrix();
                // For example, 1000x500 to 400x400 scales by 0.4 horizontally and 0.8 vertically.
                matrix.postScale((float) desiredWidth / width, (float) desiredHeight / height);
                Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                bitmap.recycle();
                Logger.logDebug(logTag, "Has Fixed bitmap: Size: " + resizedBitmap.getWidth() + "x" + resizedBitmap.getHeight()
                        + "\tDesired:" + desiredWidth + "x" + desiredHeight);
                bitmap = resizedBitmap;
            }
        } else {
            return null;
        }
        return bitmap;
    }

    /**
     * Scale the image to jpeg stream
     */
    public static InputStream scaleImageToJpegStream(String path, int width, int height) throws IOException {

        // The bounds-only decode supplies outWidth and outHeight for choosing the sample size
        // without loading pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, width, height);
        options.inJustDecodeBounds = false;
        InputStream inputStream = null;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            // The larger ratio makes the image cover width x height, so one side may exceed its
            // target: 1000x500 into 400x400 uses max(0.4, 0.8) = 0.8 and gives 800x400.
            float scale = Math.max((float) width / bitmap.getWidth(),
                    (float) height / bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.preScale(scale, scale);
            Bitmap scaledBitmap;
            scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Re-encodes the image as JPEG at quality 100 into memory, whatever the source format,
            // so the returned stream reads from a byte array and not from the file.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            baos.close();
            bitmap.recycle();
            scaledBitmap.recycle();
            inputStream = bais;
        } else {
            // If the file cannot be decoded, its raw bytes are returned unchanged; a missing file
            // makes FileInputStream throw, which reaches the caller as an IOException.
            inputStream = new FileInputStream(path);
        }
        return inputStream;
    }

    /**
     * 计算缩放比例
     */
    static int calculateSampleSize(int imageWidth, int imageHeight, int reqWidth, int reqHeight) {
        // Determine sampling rate
        double widthSample = (double) imageWidth / reqWidth;
        double heightSample = (double) imageHeight / reqHeight;
        // Taking the smaller ratio keeps the decoded size at or above the request on both axes.
        double minSampleNeeded = Math.min(widthSample, heightSample);
        float sample = 1;
        // The loop doubles while the next power of two still fits under that ratio: a minimum of
        // 2.5 turns 1 into 2 and stops before 4. Any ratio below 2, including a request larger
        // than the image, leaves 1.
        while ((sample * 2) <= minSampleNeeded) {
            sample *= 2;
        }
        return (int) sample;
    }

    /**
     * Only the name's extension is checked, so the file need not exist.
     */
    public static boolean isImageFile(File file) {
        return isImageFile(file.getName());
    }

    /**
     * 判断图像格式
     */
    public static boolean isImageFile(String fileName) {
        boolean isImage = false;
        // With no dot, lastIndexOf gives -1 and the whole name is compared, so "photo.JPG" and a
        // bare "png" both match while "theme.lwt" does not.
        int extensionStartIndex = fileName.lastIndexOf('.');
        String extensionName = fileName.substring(extensionStartIndex + 1).toLowerCase();
        for (String ext : IMAGE_EXTENSIONS) {
            if (ext.equals(extensionName)) {
                isImage = true;
                break;
            }
        }
        return isImage;
    }
}
