/*
 * Decodes images from files, resources and assets into bitmaps near a requested size, and saves
 * memory by sampling during the decode. Each sized decoder first reads only the bounds. It then
 * derives a target size with computeTargetSize and a power-of-two sample with computeSampleSize,
 * decodes, and resizes to exactly width×height: files by center crop, resources and assets by
 * stretching. A request of 0×0 skips these steps and decodes at half resolution. Asset I/O errors
 * are printed and yield null.
 */
package com.valvavio.launcher.model.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapLoader {
    /**
     * Decodes only the bounds, so no pixels are allocated; BitmapFactory sets outWidth and
     * outHeight to -1 when it cannot parse the data.
     */
    public static boolean isImageFile(String pathname) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathname, opt);
        return opt.outHeight != -1 && opt.outWidth != -1;
    }

    /**
     * Consumes bytes from the stream, so a caller that decodes afterwards needs a fresh stream.
     */
    public static boolean isImageStream(InputStream is) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, opt);
        return opt.outHeight != -1 && opt.outWidth != -1;
    }

    /**
     * A 0×0 size means no target, and the file is decoded at half resolution in the given config.
     * Otherwise the bounds pass and the sample size shrink the decode, and scaleCenterCrop returns
     * exactly width×height by cropping the side that overflows.
     */
    public static Bitmap decodeFile(String filePath, Config config, int width, int height) {
        Bitmap result;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        if (width == 0 && height == 0) {
            opt.inPreferredConfig = config;
            opt.inSampleSize = 2;
            result = BitmapFactory.decodeFile(filePath, opt);
        } else {
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, opt);
            int srcWidth = opt.outWidth;
            int srcHeight = opt.outHeight;
            int desWidth = computeTargetSize(width, height, srcWidth, srcHeight);
            // The height target reuses computeTargetSize with the source dimensions swapped; for a
            // 400×200 source and a 100×100 request the two targets come out as 100 and 50.
            int desHeigth = computeTargetSize(width, height, srcHeight, srcWidth);
            opt.inJustDecodeBounds = false;
            opt.inSampleSize = computeSampleSize(srcWidth, srcHeight, desWidth, desHeigth);
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, opt);
            result = bitmap == null ? null : scaleCenterCrop(bitmap, width, height);
            // scaleCenterCrop builds a new bitmap, so the sampled intermediate is recycled; if
            // cropping gave null, the intermediate is still freed.
            if (bitmap != null && result != bitmap) {
                bitmap.recycle();
            }
        }
        return result;
    }
    /**
     * Returns the width of a srcWidth×srcHeight image fitted inside the request with its aspect
     * ratio kept. A zero height returns reqWidth, and a zero width scales srcWidth by
     * reqHeight/srcHeight. Example: a 100×100 request for a 400×200 source gives ratio 0.5; since
     * 100×0.5 = 50 is not above 100, the result is 100.
     */
    private static int computeTargetSize(int reqWidth, int reqHeight, int srcWidth, int srcHeight) {
        int desWidth = srcWidth;
        if (reqWidth == 0 && reqHeight == 0) {
            desWidth = srcWidth;
        } else if (reqWidth == 0) {
            desWidth = (int) (reqHeight / ((double) srcHeight) * srcWidth);
        } else if (reqHeight == 0) {
            desWidth = reqWidth;
        } else {
            double ratio = ((double) srcHeight) / srcWidth;
            // When the requested width would make the image taller than reqHeight, the height
            // becomes the limit and the width shrinks to reqHeight / ratio.
            if (reqWidth * ratio > reqHeight) {
                desWidth = (int) (reqHeight / ratio);
            } else {
                desWidth = reqWidth;
            }
        }
        return desWidth;
    }
    /**
     * Unlike decodeFile, the sized path scales non-uniformly to exactly width×height instead of
     * cropping, so a source with a different aspect ratio is stretched.
     */
    public static Bitmap decodeResource(Resources resources, int resId, Config config, int width, int height) {
        Bitmap result;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        if (width == 0 && height == 0) {
            opt.inPreferredConfig = config;
            opt.inSampleSize = 2;
            result = BitmapFactory.decodeResource(resources, resId);
        } else {
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(resources, resId, opt);
            int srcWidth = opt.outWidth;
            int srcHeight = opt.outHeight;
            int desWidth = computeTargetSize(width, height, srcWidth, srcHeight);
            int desHeigth = computeTargetSize(width, height, srcHeight, srcWidth);
            opt.inJustDecodeBounds = false;
            opt.inSampleSize = computeSampleSize(srcWidth, srcHeight, desWidth, desHeigth);
            result = BitmapFactory.decodeResource(resources, resId, opt);
            // Skipped when sampling already produced the exact size; otherwise the filtered copy
            // replaces the decoded bitmap, which is then recycled.
            if (result != null && (result.getWidth() != width || result.getHeight() != height)) {
                int widthBitmap = result.getWidth();
                int heightBitmap = result.getHeight();
                Matrix matrix = new Matrix();
                matrix.postScale(((float) width) / widthBitmap, ((float) height) / heightBitmap);
                Bitmap bmTemp = Bitmap.createBitmap(result, 0, 0, widthBitmap, heightBitmap, matrix, true);
                result.recycle();
                result = bmTemp;
            }
        }
        return result;
    }
    /**
     * Applies the same sizing and stretching as decodeResource to a file read from the app's
     * assets. A failure to open the asset prints the stack trace and returns null; the stream is
     * closed in finally.
     */
    public static Bitmap loadFromAssets(Context context, String assetPath, Config config, int width, int height) {
        Bitmap result = null;
        InputStream inputStream = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            try {
                inputStream = context.getAssets().open(assetPath);
                if (width == 0 && height == 0) {
                    opt.inPreferredConfig = config;
                    opt.inSampleSize = 2;
                    result = BitmapFactory.decodeStream(inputStream, null, opt);
                } else {
                    opt.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(inputStream, null, opt);
                    int srcWidth = opt.outWidth;
                    int srcHeight = opt.outHeight;
                    int desWidth = computeTargetSize(width, height, srcWidth, srcHeight);
                    int desHeigth = computeTargetSize(width, height, srcHeight, srcWidth);
                    opt.inJustDecodeBounds = false;
                    opt.inSampleSize = computeSampleSize(srcWidth, srcHeight, desWidth, desHeigth);
                    // The bounds pass consumed the stream, so the asset is opened again
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                    inputStream = context.getAssets().open(assetPath);
                    result = BitmapFactory.decodeStream(inputStream, null, opt);
                    if (result != null && (result.getWidth() != width || result.getHeight() != height)) {
                        int widthBitmap = result.getWidth();
                        int heightBitmap = result.getHeight();
                        Matrix matrix = new Matrix();
                        matrix.postScale(((float) width) / widthBitmap, ((float) height) / heightBitmap);
                        Bitmap bmTemp = Bitmap.createBitmap(result, 0, 0, widthBitmap, heightBitmap, matrix, true);
                        result.recycle();
                        result = bmTemp;
                    }
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        } finally {
            // Closes whichever stream is current, which in the sized path is the reopened one.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Produces a JPEG thumbnail stream that covers at least thumbnailWidth×thumbnailHeight. After
     * the bounds pass and power-of-two sampling, the bitmap is scaled uniformly by the larger of
     * the two ratios. For example, a 400×300 asset requested at 100×100 samples by 2 to 200×150,
     * then is scaled by max(0.5, 0.667) to about 133×100. If the decode gives null, the reopened
     * raw asset stream is returned instead; an IOException returns null.
     */
    public static InputStream assetAsJpegStream(Context context, String assetPath, int thumbnailWidth, int thumbnailHeight) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(assetPath);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            int limit = 100 * 1024 * 1024;
            inputStream.mark(limit);
            BitmapFactory.decodeStream(inputStream, null, opts);

            opts.inSampleSize = computeSampleSize(opts.outWidth, opts.outHeight, thumbnailWidth, thumbnailHeight);            opts.inJustDecodeBounds = false;
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            // Reopened because the bounds pass consumed the first stream.
            inputStream = context.getAssets().open(assetPath);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
            if (bitmap != null) {
                float scaleWidth = ((float) thumbnailWidth) / (bitmap.getWidth());
                float scaleHeight = ((float) thumbnailHeight) / (bitmap.getHeight());
                float scale = Math.max(scaleWidth, scaleHeight);
                Matrix matrix = new Matrix();
                matrix.preScale(scale, scale);
                // Scaling is unfiltered, and the quality-100 JPEG is buffered fully in memory
                // before being wrapped as a stream.
                Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                scaled.compress(Bitmap.CompressFormat.JPEG, 100, out);
                InputStream jpegStream = new ByteArrayInputStream(out.toByteArray());
                try {
                    out.close();
                } catch (IOException e) {
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
                // Both bitmaps are freed once encoded; the returned stream holds only the JPEG
                // bytes.
                bitmap.recycle();
                scaled.recycle();
                inputStream = jpegStream;
            }
        } catch (IOException e) {
            e.printStackTrace();
            inputStream = null;
        }
        return inputStream;
    }

    /**
     * Returns the raw file bytes as a stream; a null path returns null and a missing file throws
     * FileNotFoundException.
     */
    public static InputStream openFile(String path, int thumbnailWidth, int thumbnailHeight) throws FileNotFoundException {
        if (path != null) {
            return new FileInputStream(path);
        } else {
            return null;
        }
    }

    // Largest power of two not above the smaller source-to-target ratio
    static int computeSampleSize(int srcWidth, int srcHeight, int desWidth, int desHeight) {
        // Example: a 400×200 source with a 100×50 target gives ratios 4 and 4; the sample grows
        // 1→2→4 and stops when 8 exceeds 4, giving 4. A target at least as large as the source
        // gives a ratio below 2, and the sample stays 1.
        double nTargetRatio = Math.min(((double) srcWidth) / ((double) desWidth), ((double) srcHeight) / ((double) desHeight));
        float nSampleSize = 1;
        float h = nSampleSize * 2;
        while (h <= nTargetRatio) {
            nSampleSize *= 2;
            h = nSampleSize * 2;
        }
        return (int) nSampleSize;
    }

    /**
     * Scales uniformly so the source covers newWidth×newHeight, and cuts equal margins from the
     * side that overflows. Aspect ratios are compared by cross-multiplying in long, which avoids
     * int overflow. Example: 400×200 into 100×100 is the wider case, so the scale is 100/200 = 0.5
     * and xTranslation = (400 − 100·200/100)/2 = 100; the middle 200×200 then becomes 100×100.
     * Creation errors are printed and give null.
     */
    private static Bitmap scaleCenterCrop(Bitmap source, int newWidth, int newHeight) {
        Bitmap result = null;
        float xTranslation = 0.0f;
        float yTranslation = 0.0f;
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        Matrix m = new Matrix();
        float fScalex;
        float fScaley;
        if ((long) sourceWidth * newHeight > (long) newWidth * sourceHeight) {
            fScalex = (float) newHeight / (float) sourceHeight;
            fScaley = (float) newHeight / (float) sourceHeight;
            //横向截取
            xTranslation = (sourceWidth - ((newWidth * sourceHeight) / newHeight)) / 2;
        }else if ((long) sourceWidth * newHeight < (long) newWidth * sourceHeight) {
            fScalex = (float)newWidth / (float)sourceWidth;
            fScaley = (float)newWidth / (float)sourceWidth;
            //纵向截取
            yTranslation = (sourceHeight - ((newHeight * sourceWidth) / newWidth)) / 2;
        }else{
            // Equal aspect ratios need no crop, only the plain scale.
            fScalex = (float) newWidth / sourceWidth;
            fScaley = (float) newWidth / sourceWidth;
        }
        m.postScale(fScalex, fScaley);
        try {
            result = Bitmap.createBitmap(source, (int)xTranslation, (int)yTranslation,
                    (int)(sourceWidth - 2 * xTranslation), (int)(sourceHeight - 2 * yTranslation), m, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
