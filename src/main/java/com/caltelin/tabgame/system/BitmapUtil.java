package com.caltelin.tabgame.system;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import com.dorvario.core.utils.UtilStorage;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.TabtourApp;

import java.io.File;

public class BitmapUtil {

    private static final String LOG_TAG = BitmapUtil.class.getName();

    /**
     * Decodes a Base64 encoded image and scales it by the display density and the given factor.
     */
    public static Bitmap decodeAndScaleBase64(Context context, String iconBase64, float scale) {
        // Bitmap wird aus Base64-String rekonstruiert
        byte[] decodedString = Base64.decode(iconBase64, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        final float scaleDensity = context.getResources().getDisplayMetrics().density;
        try {
            // A failed decode leaves decodedByte null, and the resulting NullPointerException is
            // caught, so null is returned. If scaling runs out of memory, null is returned too.
            // For example, 100x80 pixels at density 2.0 and scale 0.5 stays 100x80.
            decodedByte = scaleAndRotateBitmap(decodedByte, (int) (decodedByte.getWidth() * scaleDensity * scale), (int) (decodedByte.getHeight() * scaleDensity * scale), 0);
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }
        return decodedByte;
    }

    /**
     * Decodes an image file subsampled to about the requested dimensions.
     */
    public static BitmapDrawable decodeSampledBitmapDrawableFromFile(String filepath,
                                                                     int reqWidth, int reqHeight, Context context) {
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass returns no bitmap but fills outWidth and outHeight for
            // calculateInSampleSize. The flag must be reset before the real decode, or that decode
            // also returns no bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filepath, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth,
                    reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;

            // An unreadable file still yields a drawable, wrapping the null that decodeFile
            // returns. Null is returned only on OutOfMemoryError.
            return new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(
                    filepath, options));
        } catch (OutOfMemoryError e) {
            Log.e(LOG_TAG, "", e);
        }

        return null;
    }

    /**
     * Decodes an image file subsampled to about the requested dimensions.
     */
    public static Bitmap decodeSampledBitmapFromFile(String filepath, float reqWidth,
                                                     float reqHeight, Context context) {
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filepath, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, (int) reqWidth,
                    (int) reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;

            return BitmapFactory.decodeFile(filepath, options);
        } catch (OutOfMemoryError e) {
            Log.e(LOG_TAG, "", e);
        }

        return null;
    }

    /**
     * Decodes an image file subsampled to the screen dimension.
     */
    public static Bitmap decodeSampledBitmapFromFileToScreenDimension(String filepath, Context context) {
        Point size = Util.getScreenDimension(TabtourApp.getCurrentActivity());
        return decodeSampledBitmapFromFile(filepath, size.x, size.y, context);
    }

    /**
     * Just inserts a watermarl into an befor scaled image.
     */
    public static Drawable insertWaterMark(Drawable d, Context context) {
        if (context == null || d == null) {
            return d;
        }
        // resizeDrawable casts to BitmapDrawable, so this resource must decode to a bitmap.
        // Otherwise a ClassCastException escapes, since only OutOfMemoryError is caught there.
        Drawable watermark = ContextCompat.getDrawable(context, R.drawable.icon_fullscreen);
        if (watermark == null) {
            return d;
        }
        Drawable wd = null;

        // The mark is a quarter of the longer side and keeps the icon's aspect ratio. Square
        // images take the height branch.
        if (d.getIntrinsicWidth() > d.getIntrinsicHeight()) {
            // Faktor ist Breite 1/4 / Originalbreite
            float waterMarkWidth = d.getIntrinsicWidth() / 4;
            float waterMarkHeigth = (waterMarkWidth * watermark.getIntrinsicHeight()) / watermark.getIntrinsicWidth();
            // Skaliertes Wasserzeichen
            wd = resizeDrawable(watermark, (int) waterMarkWidth, (int) waterMarkHeigth, context);
        } else {
            // Faktor ist Höhe 1/4 / Originalhöhe
            float waterMarkHeigth = d.getIntrinsicHeight() / 4;
            float waterMarkWidth = (waterMarkHeigth * watermark.getIntrinsicWidth()) / watermark.getIntrinsicHeight();
            // Skaliertes Wasserzeichen
            wd = resizeDrawable(watermark, (int) waterMarkWidth, (int) waterMarkHeigth, context);
        }

        if(wd == null){
            return d;
        }

        Drawable[] layers = new Drawable[2];
        layers[0] = d;
        layers[1] = wd;
        LayerDrawable out = new LayerDrawable(layers);
        // in the bottom left corner.
        out.setLayerInset(1, 0, layers[0].getIntrinsicHeight() - layers[1].getIntrinsicHeight(),
                layers[0].getIntrinsicWidth() - layers[1].getIntrinsicWidth(), 0);
        return out;
    }

    /**
     * Scales a BitmapDrawable to the given size. Returns null if the drawable or the context is null.
     */
    public static Drawable resizeDrawable(Drawable orig, int targetWidth, int targetHeight,
                                          Context context) {
        Drawable result = null;

        if (orig == null || context == null) {
            return result;
        }

        try {
            // orig must be a BitmapDrawable. A ClassCastException or an invalid target size is not
            // caught here.
            Bitmap bitmap = ((BitmapDrawable) orig).getBitmap();
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
            result = new BitmapDrawable(context.getResources(), resizedBitmap);
        } catch (OutOfMemoryError e) {
            Log.e(LOG_TAG, "", e);
        }

        return result;
    }

    public static Drawable resizeBitmap(Bitmap bitmap, int targetWidth, int targetHeight, Context context) {
        Drawable result = null;
        if (bitmap == null || context == null) {
            return result;
        }
        try {
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
            result = new BitmapDrawable(context.getResources(), resizedBitmap);
        } catch (OutOfMemoryError e) {
            Log.e(LOG_TAG, "", e);
        }
        return result;

    }

    public static Drawable resizeBitmapToScreenDimension(Bitmap bitmap, Context context, boolean dontStrech) {
        Drawable result = null;
        if (bitmap == null || context == null) {
            return result;
        }
        Point size = Util.getScreenDimension(TabtourApp.getCurrentActivity());
        float target_width = size.x;
        float target_height = size.y;
        // The longer side is fitted to the screen dimension on the same axis. For example,
        // 2000x1000 on a 1080x1920 screen becomes 1080x540.
        if (dontStrech) {
            float ori_width = bitmap.getWidth();
            float ori_height = bitmap.getHeight();
            if (ori_width > ori_height) {
                target_height = (ori_height / ori_width) * size.x;
            } else {
                target_width = (ori_width / ori_height) * size.y;
            }
        }

        try {
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, (int) target_width, (int) target_height, true);
            result = new BitmapDrawable(context.getResources(), resizedBitmap);
        } catch (OutOfMemoryError e) {
            Log.e(LOG_TAG, "", e);
        }
        return result;

    }


    /**
     * Adapts hight and widht of an drawable to an View.
     * Drawable will be scaled to an drawable with the original aspect ratio.
     * <p/>
     * If original drawable is null this is returned.
     */
    public static Drawable resizeToViewBounds(Drawable origDrawable, View targetView, Context context) {
        if (origDrawable == null || targetView == null) {
            return origDrawable;
        }

        Drawable result = origDrawable;

        float ori_width = origDrawable.getIntrinsicWidth();
        float ori_height = origDrawable.getIntrinsicHeight();
        float target_width;
        float target_height;

        // The longer side is matched to the view and the other side follows the ratio. Before
        // layout the view size is 0, and scaling to 0 throws instead of returning.
        if (ori_width > ori_height) {
            target_width = targetView.getWidth();
            target_height = (ori_height / ori_width) * target_width;
        } else {
            target_height = targetView.getHeight();
            target_width = (ori_width / ori_height) * target_height;
        }

        result = resizeDrawable(result, (int) target_width, (int) target_height, context);
        return result;
    }

    /**
     * Resizes the drawable to the given dimensions.
     */
    public static Drawable resizeDrawableProportional(Drawable copy, float maxWidth, float maxHeight, Context c) {
        Drawable result = copy;
        if (result == null) {
            return result;
        }

        float ori_width = copy.getIntrinsicWidth();
        float ori_height = copy.getIntrinsicHeight();

        float target_width;
        float target_height;

        // maxWidth bounds only landscape images and maxHeight only portrait or square ones. The
        // other dimension is not checked against its limit.
        if (ori_width > ori_height) {
            target_width = maxWidth;
            target_height = (ori_height / ori_width) * target_width;
        } else {
            target_height = maxHeight;
            target_width = (ori_width / ori_height) * target_height;
        }

        result = resizeDrawable(result, (int) target_width, (int) target_height, c);

        return result;
    }

    /**
     * Calculates the sampel size for an image file.
     *
     * @return this samplesize for the original image.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize >= reqHeight
                    && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        Log.d(LOG_TAG, "new calculated sample size: " + inSampleSize);
        return inSampleSize;
    }

    public static void scaleImage(ImageView view, int boundBoxInDp) {
        // Get the ImageView and its bitmap
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();

        // Get current dimensions
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Determine how much to scale: the dimension requiring less scaling is
        // closer to the its side. This way the image always stays inside your
        // bounding bitmap and in this way it is freel to move around the dimension
        // with less scaling.
        float scaleX = (float) boundBoxInDp / width;
        float scaleY = (float) boundBoxInDp / height;
        // The smaller factor is taken so that both sides fit the box. For example, 200x100 with a
        // box of 100 uses 0.5 and gives 100x50.
        float scale = (scaleX <= scaleY) ? scaleX : scaleY;

        // Create a matrix for the scaling and add the scaling data
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        // Create a new bitmap and convert it to a format understood by the ImageView
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        BitmapDrawable result = new BitmapDrawable(bitmap);
        width = bitmap.getWidth();
        height = bitmap.getHeight();

        // Apply the scaled bitmap
        view.setImageDrawable(result);

        // Now change ImageView's dimensions to match the scaled image
        android.widget.Gallery.LayoutParams params = (android.widget.Gallery.LayoutParams)
                view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Scales and rotates an image for storing.
     * To save original aspect ratio, call with the same witdh and height in contrast to
     * the original dimension.
     */
    public static Bitmap scaleAndRotateBitmap(Bitmap origBitmap, float targetWidthInPskl,
                                              float targetHeightInPskl, int rotateInDegrees) {
        // Create a matrix for the scaling and add the scaling data
        Matrix matrix = new Matrix();
        matrix.setRotate(rotateInDegrees);
        // setRotate followed by preScale applies the scale first and the rotation after it, so the
        // target sizes refer to the unrotated image. With 90 degrees, a 400x300 target gives a
        // 300x400 result.
        matrix.preScale(targetWidthInPskl / origBitmap.getWidth(),
                targetHeightInPskl / origBitmap.getHeight());
        Bitmap bitmap = null;
        try {
            // Create a new bitmap and convert it to a format understood by the ImageView
            bitmap = Bitmap.createBitmap(origBitmap, 0, 0, origBitmap.getWidth(),
                    origBitmap.getHeight(), matrix, true);

            // "free up" the memory
            if (origBitmap != bitmap) {
                // From here on the caller must not use origBitmap, because it is recycled whenever
                // a new bitmap was created. On OutOfMemoryError nothing is recycled and null is
                // returned.
                origBitmap.recycle();
            }
        } catch (OutOfMemoryError e) {
            Log.e(LOG_TAG, "", e);
        }
        return bitmap;
    }

    /**
     * Rotates a bitmap depending on orientation.
     */
    public static Bitmap rotateBitmap(Bitmap origBitmap, int rotateInDegrees) {
        // Create a matrix for the rotation
        Matrix matrix = new Matrix();
        matrix.setRotate(rotateInDegrees);
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(origBitmap, 0, 0, origBitmap.getWidth(),
                    origBitmap.getHeight(), matrix, true);
            // "free up" the memory
            if (origBitmap != bitmap) {
                origBitmap.recycle();
            }
        } catch (OutOfMemoryError e) {
            Log.e(LOG_TAG, "", e);
        }
        return bitmap;
    }

    /**
     * Determines the rotatiosn degrees of images.
     */
    public static int getRotation(File imgFile) {
        int rotate = 0;

        if (imgFile == null) {
            return rotate;
        }
        try {

            ExifInterface exif = new ExifInterface(imgFile.getPath());

            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Only the three pure rotations are mapped. Mirrored orientations, missing tags and
            // read errors all give 0.
            switch (rotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }

        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }

        return rotate;
    }

    public static int dpToPx(int dp, Context context) {
        Resources r = context.getResources();
        // The result is rounded to the nearest pixel. For example, 24 dp at density 2.0 gives 48
        // px.
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, r.getDisplayMetrics()));
        return px;
    }

    public static File postProcessing(Context context, File file, float minImageWidth,
                                      float minImageHeight, float maxImageWidth, float maxImageHeight, int jpegQuality) {
        try {
            if (file == null) {
                Log.e(LOG_TAG, "Path is null. Can not load and postprocess picture.");
                return null;
            }

            int rotation = getRotation(file);
            Log.i(LOG_TAG, "Image is rotated: " + rotation);

            // The file is sampled against the minimum size, so the decoded image is usually at
            // least that large before the min/max checks below.
            Bitmap bitmap = decodeSampledBitmapFromFile(file.getPath(), minImageWidth, minImageHeight, context);
            if (bitmap == null) {
                Log.e(LOG_TAG, "Bitmap is null. Can not load and postprocess picture.");
                return file;
            }

            // The dimensions tested here are still the unrotated ones. Portrait images take the
            // height as the fixed side and landscape or square ones take the width, whichever side
            // fell short. For example, 300x400 with min 1024x768 gives a width of 768 / 400 * 300
            // = 576, so the image becomes 576x768.
            if (bitmap.getHeight() < minImageHeight || bitmap.getWidth() < minImageWidth) {
                if (bitmap.getHeight() > bitmap.getWidth()) {
                    minImageWidth = (minImageHeight / bitmap.getHeight()) * bitmap.getWidth();
                } else {
                    minImageHeight = (minImageWidth / bitmap.getWidth()) * bitmap.getHeight();
                }
                bitmap = BitmapUtil.scaleAndRotateBitmap(bitmap, minImageWidth, minImageHeight, rotation);
            } else if (bitmap.getHeight() > maxImageHeight || bitmap.getWidth() > maxImageWidth) {
                if (bitmap.getHeight() > bitmap.getWidth()) {
                    maxImageWidth = (maxImageHeight / bitmap.getHeight()) * bitmap.getWidth();
                } else {
                    maxImageHeight = (maxImageWidth / bitmap.getWidth()) * bitmap.getHeight();
                }
                bitmap = BitmapUtil.scaleAndRotateBitmap(bitmap, maxImageWidth, maxImageHeight, rotation);
            } else {
                // Rotation by 0 returns the same bitmap, so nothing is recycled in that case.
                bitmap = BitmapUtil.rotateBitmap(bitmap, rotation);
            }
            // If scaling or rotating failed, this falls back to a fresh sampled decode that is
            // neither scaled nor rotated.
            if (bitmap == null) {
                bitmap = decodeSampledBitmapFromFile(file.getPath(), minImageWidth, minImageHeight, context);
            }

            if (bitmap != null) {
                UtilStorage.saveImageInFile(file, bitmap, jpegQuality);
                bitmap.recycle();
            } else {
                Log.e(LOG_TAG, "Bitmap is null. Can not load and postprocess picture.");
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        } catch (Error e) {
            Log.e(LOG_TAG, "", e);
        }
        // The same file is returned even when processing failed. Null is returned only for a null
        // file.
        return file;
    }

    /**
     * @param reqSize Requested larger size of dimensions
     */
    public static Bitmap scaleImageFromResource(Resources res, int id, int reqSize) {
        int scale = 1;
        Bitmap output = null;

        try {
            final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, id, decodeOptions);

            if (decodeOptions.outHeight > decodeOptions.outWidth) {
                // This is integer division before rounding, so 1000 / 300 gives 3. The decoder
                // rounds a non-power-of-two inSampleSize down, so 3 acts as 2 and gives 500x300. A
                // value of 0 acts as 1. A reqSize of 0 throws ArithmeticException, which is not
                // caught.
                scale = Math.round(decodeOptions.outHeight / reqSize);
            } else {
                scale = Math.round(decodeOptions.outWidth / reqSize);
            }

            BitmapFactory.Options displayOptions = new BitmapFactory.Options();
            displayOptions.inSampleSize = scale;
            output = BitmapFactory.decodeResource(res, id, displayOptions);
        } catch (OutOfMemoryError e) {
            Log.e(LOG_TAG, "", e);
        }
        return output;
    }
}
