package com.dorvario.pixcore.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Base64;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.dorvario.core.exceptions.ControllerException;
import com.dorvario.core.utils.UtilStorage;

import java.io.File;
import java.io.IOException;

/**
 * Bitmap helpers: sampled decoding, scaling, rotation and watermarks.
 */
public class UtilDrawable {

    private static final String LOG_TAG = UtilDrawable.class.getSimpleName();

    /** Margin of the watermark to the image border, relative to the image width */
    private static final float WATERMARK_MARGIN = 0.02f;
    /** Maximal width of the watermark, relative to the image width */
    private static final float WATERMARK_MAX_WIDTH = 0.2f;

    /**
     * Decodes an image file, sampled down as far as it stays at least
     * reqWidth x reqHeight, and turned upright according to its EXIF orientation.
     *
     * @return the bitmap, or null if the file can not be decoded
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, float reqWidth, float reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        int rotation = getRotation(new File(path));
        if (rotation == 0) {
            return bitmap;
        }
        Bitmap rotated = rotateBitmap(bitmap, rotation);
        return rotated != null ? rotated : bitmap;
    }

    private static int calculateInSampleSize(int width, int height, float reqWidth, float reqHeight) {
        int inSampleSize = 1;
        if (width <= 0 || height <= 0) {
            return inSampleSize;
        }
        while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * @return the rotation in degrees (0, 90, 180, 270) that the EXIF orientation of the file asks for
     */
    public static int getRotation(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            return exif.getRotationDegrees();
        } catch (IOException e) {
            Log.w(LOG_TAG, "could not read exif of " + file, e);
            return 0;
        }
    }

    /**
     * @return the bitmap rotated clockwise by the given degrees, or null if that failed
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        if (bitmap == null) {
            return null;
        }
        if (rotation % 360 == 0) {
            return bitmap;
        }
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            return rotated;
        } catch (OutOfMemoryError e) {
            Log.e(LOG_TAG, "could not rotate bitmap", e);
            return null;
        }
    }

    /**
     * Scales the bitmap down, keeping its aspect ratio, if it is larger than maxWidth x maxHeight.
     */
    public static Bitmap checkBitmapSize(Bitmap bitmap, float maxWidth, float maxHeight) {
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Draws the watermark into the bottom right corner of the bitmap.
     *
     * @return a mutable copy of the bitmap with the watermark, or the bitmap itself if there is no watermark
     */
    public static Bitmap addWaterMark(Bitmap bitmap, Bitmap waterMark) {
        if (bitmap == null || waterMark == null) {
            return bitmap;
        }
        Bitmap result = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (result == null) {
            return bitmap;
        }

        float maxWidth = result.getWidth() * WATERMARK_MAX_WIDTH;
        float scale = Math.min(1f, maxWidth / waterMark.getWidth());
        float markWidth = waterMark.getWidth() * scale;
        float markHeight = waterMark.getHeight() * scale;
        float margin = result.getWidth() * WATERMARK_MARGIN;

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(result.getWidth() - markWidth - margin, result.getHeight() - markHeight - margin);

        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(waterMark, matrix, null);
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * Decodes a base64 encoded image and scales it by the given factor (in dp of the display).
     */
    public static Bitmap decodeAndScaleBase64(Context context, String base64, float scale) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        String data = base64.contains(",") ? base64.substring(base64.indexOf(',') + 1) : base64;
        byte[] bytes;
        try {
            bytes = Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "invalid base64 image", e);
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            return null;
        }
        float factor = scale * context.getResources().getDisplayMetrics().density;
        int width = Math.max(1, Math.round(bitmap.getWidth() * factor));
        int height = Math.max(1, Math.round(bitmap.getHeight() * factor));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Prepares a photo taken with the camera: decodes it upright, at least
     * minWidth x minHeight where possible, at most maxWidth x maxHeight, and
     * stores it back into the same file as JPEG of the given quality.
     *
     * @return true if the file has been rewritten
     */
    public static boolean postProcessing(File file, float minWidth, float minHeight, float maxWidth, float maxHeight, int quality) {
        if (!UtilStorage.checkIfFileExistsAndIsNotDir(file)) {
            Log.w(LOG_TAG, "postProcessing: no file " + file);
            return false;
        }
        try {
            Bitmap bitmap = decodeSampledBitmapFromFile(file.getAbsolutePath(), minWidth, minHeight);
            bitmap = checkBitmapSize(bitmap, maxWidth, maxHeight);
            if (bitmap == null) {
                return false;
            }
            UtilStorage.saveImageInFile(file, bitmap, quality, Bitmap.CompressFormat.JPEG);
            return true;
        } catch (ControllerException | OutOfMemoryError e) {
            Log.e(LOG_TAG, "postProcessing failed for " + file, e);
            return false;
        }
    }
}
