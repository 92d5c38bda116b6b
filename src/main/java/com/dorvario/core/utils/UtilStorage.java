/*
 * Static helpers for files in the app's private directory and in shared storage: path lookup,
 * existence checks, creating, copying, moving and deleting files, saving bitmaps and copying EXIF
 * tags. Before a file is created, a path outside the private directory goes through
 * PermissionHandler's storage check, while a path inside it skips that check. moveFile builds on
 * copyFile, which builds on createNewFile. saveImageInFile picks a compression format from the
 * file extension before writing, and copyExif copies each tag named by getExifArray. Most failures
 * are only logged and show up as false, null or an unchanged file; saveImageInFile instead throws
 * ControllerException when the write fails.
 */
package com.dorvario.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.core.PermissionHandler;
import com.dorvario.core.exceptions.ControllerException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * Utility class for file storage methods
 */


public class UtilStorage {
    private static final String LOG_TAG = UtilStorage.class.getSimpleName();
    /**
     * Folder name passed to Context.getDir, which returns that folder in the app's private data
     * area and creates it if needed.
     */
    private static final String DIR_NAME = DorvarioCoreApplication.PRIVATE_PATH;

    /**
     * get private dir of the app
     * @return app dir
     */
    public static String getPrivateDir() {
        return getPrivateDir(DorvarioCoreApplication.getAppContext());
    }

    /**
     * A null context falls back to the application context. The result is an absolute path ending
     * in a separator, so callers can append a file name directly, as in dir + "photo.jpg". An
     * empty string comes back only if getDir gives null.
     */
    public static String getPrivateDir(Context context) {
        File file = getPrivateDirectory(context==null?DorvarioCoreApplication.getAppContext():context);
        if(file!=null) return file.getAbsolutePath()+File.separator;
        return "";
    }

    public static File getPrivateDirectory() {
        return getPrivateDirectory(DorvarioCoreApplication.getAppContext());
    }

    /**
     * Needs a non-null context; getDir creates the folder on first use.
     */
    public static File getPrivateDirectory(Context context) {
        return context.getDir(DIR_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the storage permission is not granted; otherwise returns the shared
     * Pictures directory.
     */
    public static File getExternalPictureDirectory(Context context) {
        PermissionHandler permissionHandler = new PermissionHandler();
        boolean hasPermission = permissionHandler.checkSelfPermissionStorage(context);
        if(!hasPermission) {
            return null;
        }
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    /**
     * check if file exists
     * @param dirPath directory path
     * @param fileName file name
     * @return true if the file exists
     */
    public static boolean checkIfFileExists(String dirPath, String fileName) {
        // The two parts are joined with no separator, so dirPath must end with one: "a/b" and
        // "c.jpg" check "a/bc.jpg".
        File dir = new File(dirPath + fileName);
        return dir.exists();
    }

    public static boolean checkIfFileExistsAndIsNotDir(String dirPath, String fileName) {
        return checkIfFileExistsAndIsNotDir(dirPath+fileName);
    }

    public static boolean checkIfFileExistsAndIsNotDir(String dirPath) {
        return checkIfFileExistsAndIsNotDir(new File(dirPath));
    }

    /**
     * check if file exists and is not a directory
     * @param file
     * @return true if file exists, is not a directory and is not empty, otherwise
     * false
     */
    public static boolean checkIfFileExistsAndIsNotDir(File file) {
        // A zero-length file counts as absent here, so a freshly created empty file returns false.
        return (file != null && file.exists()  && !file.isDirectory() && file.length() != 0);
    }

 /**
     * create new file
     * @param path file path
     * @return true if the file exists afterwards
     */
    public static boolean createNewFile(Context context, String path) {
        // A null or empty path returns false before any File is built.
        if (path == null || path.isEmpty()) return false;
        return createNewFile(context, new File((path)));
    }

    public static boolean createNewFile(Context context, File file) {
        Log.d(LOG_TAG, "createNewFile: "+file);
        if(file==null) return false;

        // The private dir string ends with a separator, so this prefix test matches only files
        // inside that folder, and only those skip the permission check.
        String privateDir = getPrivateDir(context);
        if(!file.getAbsolutePath().startsWith(privateDir)) {
            PermissionHandler permissionHandler = new PermissionHandler();
            boolean hasPermission = permissionHandler.checkSelfPermissionStorage(context);
            if (!hasPermission) {
                Log.e(LOG_TAG, "Can not access storage");
                return false;
            }
        } else {
            Log.d(LOG_TAG, "File is in private dir, does not require permission");
        }

        try {
            // A file that already exists is left untouched and the method reports true.
            if (!file.exists()) {
                boolean parentCreated = true;
                // Missing parent folders are created first; the file itself is attempted only if
                // mkdirs succeeded.
                if(!file.getParentFile().exists())
                    parentCreated = file.getParentFile().mkdirs();

                boolean created = parentCreated && file.createNewFile();
                Log.i(LOG_TAG, "File created ("+created+"): " + file.getAbsolutePath());
            }
        } catch (Exception error) {
            Log.e(LOG_TAG, "Could not create file: " + file.getAbsolutePath(), error);
        }

        // The result is whether the file exists now, not whether this call created it. Exceptions
        // above are only logged, so a failure shows up here as false.
        return file.exists();
    }

    /**
     * path names a directory: it is created with its parents if missing, and a File for name
     * inside it is returned without creating the file itself. Paths in the private dir skip the
     * permission check. Returns null when permission is missing or an exception occurs.
     */
    public static File getNewFile(Context context, String path, String name) {

        PermissionHandler permissionHandler = new PermissionHandler();
        boolean hasPermission = path.startsWith(getPrivateDir(context)) || permissionHandler.checkSelfPermissionStorage(context);
        if (!hasPermission) {
            Log.e(LOG_TAG, "Can not access storage");
            return null;
        }

        try {
            Log.i(LOG_TAG, "Create File");
            File realFile = new File(path);
            if (!realFile.exists()) {
                realFile.mkdirs();
            }
            return new File(realFile, name);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Can not create new file");
            return null;
        }
    }

    /**
     * move file of the directory
     * @param orgPath
     * @param dstPath
     */
    public static void moveFile(Context context, String orgPath, String dstPath) {
        moveFile(context, new File(orgPath), new File(dstPath));
    }

    /**
     * The source is deleted only when the destination exists and has the same byte length after
     * the copy; otherwise the source is kept. The outcome is only logged, so callers must check
     * the files themselves.
     */
    public static void moveFile(Context context, File orgFile, File dstFile) {
        // make a copy to folder
        copyFile(context, orgFile, dstFile);
        if (!dstFile.exists() || dstFile.length() != orgFile.length()) {
            Log.e(LOG_TAG, "File \"" + orgFile.getAbsolutePath() + "\" kept, copy to \"" + dstFile.getAbsolutePath() + "\" did not complete");
            return;
        }

        // delete old file
        Log.d(LOG_TAG, "File \"" + orgFile.getAbsolutePath() + "\" deleted: " + orgFile.delete());
    }

    /**
     * copy file src path to dsr path
     * @param src
     * @param dst
     */
    public static void copyFile(Context context, String src, String dst) {
        copyFile(context, new File(src), new File(dst));
    }

    /**
     * A null source or destination returns silently. createNewFile makes the destination's parent
     * folders and applies the permission rule before the stream opens. FileOutputStream truncates
     * an existing destination, and the whole source, from position 0 to its size, is then
     * transferred into it. Errors are logged and not thrown.
     */
    public static void copyFile(Context context, File fileSrc, File fileDst) {

        if(fileDst==null || fileSrc==null)
            return;
        FileChannel outChannel = null;
        FileChannel inChannel = null;

        try {
            //make sure the dst file exists before copying
            if (!fileDst.exists()) {
                createNewFile(context, fileDst);
            }

            inChannel = new FileInputStream(fileSrc).getChannel();
            outChannel = new FileOutputStream(fileDst).getChannel();

            // The inner finally closes both channels even when the transfer throws.
            try {
                outChannel.transferFrom(inChannel, 0, inChannel.size());
            } finally {
                if (inChannel != null)
                    inChannel.close();
                if (outChannel != null)
                    outChannel.close();
            }

        } catch (Exception error_message) {
            Log.e(LOG_TAG, "Error while making a copy of dst file: [" + fileSrc.getAbsolutePath() + "] in [" + fileDst.getAbsolutePath() + "]", error_message);
        }

    }

    // FILE - BITMAP

    public static void saveImageInFile(File file, Bitmap imgBitmap, int quality)
            throws ControllerException {
        if(file==null || imgBitmap==null)
            return;

        String fileName = file.getName();

        Bitmap.CompressFormat format;
        // Extensions match only all-lowercase or all-uppercase: "a.jpeg" gives JPEG, while
        // "a.Jpg", "a.gif" or no extension fall through to WEBP.
        if (fileName.endsWith(".jpg") || fileName.endsWith(".JPG") || fileName.endsWith(".jpeg") || fileName.endsWith(".JPEG")) {
            format = Bitmap.CompressFormat.JPEG;
        } else if (fileName.endsWith(".png") || fileName.endsWith(".PNG")) {
            format = Bitmap.CompressFormat.PNG;
        } else {
            format = Bitmap.CompressFormat.WEBP;
        }

        saveImageInFile(file, imgBitmap, quality, format);
    }

    /**
     * Save given bitmap in given file.
     * in the format specified and at a required quality level.
     *
     * @param file
     *          The file where the bitmap will be written to.
     * @param imgBitmap
     *          The given bitmap to save.
     * @param quality
     *          The compression quality of the image.
     * @param format
     *          The format of the saved data of the image.
     *
     * @throws ControllerException
     *          If an issue occurs while saving bitmap into file.
     */
    public static void saveImageInFile(File file, Bitmap imgBitmap, int quality, Bitmap.CompressFormat format)
            throws ControllerException {
        // Only the file is checked for null in this overload.
        if(file==null)
            return;

        // Creation problems are only logged; opening the FileOutputStream below then decides
        // whether the write can go ahead.
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
                Log.i(LOG_TAG, "File created: " + file.getAbsolutePath());
            }
        } catch (Exception error_message) {
            Log.e(LOG_TAG, "Could not create file: " + file.getAbsolutePath(), error_message);
        }

        // The bitmap is compressed fully in memory and written with one call, so the file is
        // opened only once compression is done.
        ByteArrayOutputStream bytesStream = new ByteArrayOutputStream();
        imgBitmap.compress(format, quality, bytesStream);
        byte[] imgBytes = bytesStream.toByteArray();

        // A failed open or write is wrapped in ControllerException with the target path.
        try {
            FileOutputStream fosShopImg = new FileOutputStream(file);

            fosShopImg.write(imgBytes);
            fosShopImg.close();
            Log.d(LOG_TAG, "File has been stored in '" + file + "'");

        } catch (IOException e) {
            throw new ControllerException("Unable to store image file to '" + file + "'", e);

        } finally {
            // The bitmap is recycled after the write attempt, whether it succeeded or threw, so
            // callers must not draw or reuse it after this call.
            imgBitmap.recycle();
            try {
                bytesStream.close();
            } catch (IOException ignored) {}
        }
    }

    /**
     * copy exifdata from one file to another
     * @param src
     * @param dst
     */
    public static void copyExif(File src, File dst) {
        // A null on either side returns with nothing done.
        if(src==null || dst ==null) return;
        copyExif(src.getAbsolutePath(), dst.getAbsolutePath());
    }

    /**
     * copy exif data from one file to another
     * @param src src file path
     * @param dst destination file path
     */
    public static void copyExif(String src, String dst) {
        Log.d(LOG_TAG, "--copyExif src: "+src+" \tto dst: "+dst);
        // Both paths must name existing, non-empty regular files. Otherwise the call does nothing
        // and logs only the debug line above.
        if (src != null && !src.isEmpty() && UtilStorage.checkIfFileExistsAndIsNotDir(src) &&
                dst != null && !dst.isEmpty() && UtilStorage.checkIfFileExistsAndIsNotDir(dst)) {

            ArrayList<String> attributes =  getExifArray();
            try {
                ExifInterface exifSRC = new ExifInterface(src);
                ExifInterface exifDST = new ExifInterface(dst);

                // Only tags the source has are set. A tag missing from the source keeps whatever
                // value the destination already had.
                for (int i = 0; i < attributes.size(); i++) {
                    String attr = attributes.get(i);
                    String value = exifSRC.getAttribute(attr);
                    if(value != null) {
                        exifDST.setAttribute(attr, value);
                    }
                }

                // saveAttributes writes the changed tags back into the destination file. An
                // IOException from reading or writing is logged and dropped.
                exifDST.saveAttributes();
            } catch (IOException error_message) {
                Log.e(LOG_TAG, "", error_message);
            }
        }
    }

    /**
     * A null or empty path returns false without touching the file system.
     */
    public static boolean deleteDirectory(String filePath) {
        Log.w(LOG_TAG, "Deleting directory: "+filePath);
        if(filePath==null||filePath.isEmpty()) {
            Log.w(LOG_TAG, "could not delete directory, filePath is null");
            return false;
        } else {
            File file = new File(filePath);
            return deleteDirectory(file);
        }
    }

    /**
     * path must not be null. Contents are deleted depth first, so each subfolder is emptied before
     * its own delete. If listFiles returns null, the method returns true without deleting path.
     * The result is File.delete on path itself, which is false for a path that does not exist.
     */
    public static boolean deleteDirectory(File path) {
        if( path.exists() ) {
            File[] files = path.listFiles();
            if(files == null) {
                return true;
            }
            for(File file : files) {
                if(file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    deleteFile(file);
                }
            }
        }
        return( path.delete() );
    }

    /**
     * delete file from given directory
     * @param direcotry directory path
     * @param name file name
     */
    public static void deleteFile(String direcotry, String name) {
        // A separator is added only when missing: "dir" and "a.txt" give "dir/a.txt", while "dir/"
        // is used as it is.
        if (direcotry != null && name != null) {
            deleteFile((!direcotry.endsWith(File.separator)?direcotry+File.separator:direcotry) + name);
        } else {
            Log.w(LOG_TAG, "could not delete file, name or path are null: " + direcotry + " - " + name);
            return;
        }
    }

    public static void deleteFile(String filePath) {
        if(filePath==null){
            Log.w(LOG_TAG, "could not delete file, filepath is null");
            return;
        }
        deleteFile(new File(filePath));
    }

    /**
     * A null or missing file is skipped quietly; a failed delete is only logged.
     */
    public static void deleteFile(File file) {
        if(file != null && file.exists()){
            if(!file.delete()) {
                Log.e(LOG_TAG, "Could not delete file: "+file.getAbsolutePath());
            }
        }
    }

    /**
     * Builds a new list on each call. Most entries are ExifInterface tag constants and some are
     * plain tag-name strings. copyExif reads them in this order, setting each present tag on its
     * own.
     */
    private static ArrayList<String> getExifArray() {
        ArrayList<String> attributes = new ArrayList<>();
        attributes.add(ExifInterface.TAG_IMAGE_WIDTH);
        attributes.add(ExifInterface.TAG_IMAGE_LENGTH);
        attributes.add(ExifInterface.TAG_BITS_PER_SAMPLE);
        attributes.add(ExifInterface.TAG_COMPRESSION);
        attributes.add(ExifInterface.TAG_PHOTOMETRIC_INTERPRETATION);
        attributes.add(ExifInterface.TAG_ORIENTATION);
        attributes.add(ExifInterface.TAG_SAMPLES_PER_PIXEL);
        attributes.add(ExifInterface.TAG_PLANAR_CONFIGURATION);
        attributes.add(ExifInterface.TAG_Y_CB_CR_SUB_SAMPLING);
        attributes.add(ExifInterface.TAG_Y_CB_CR_POSITIONING);
        attributes.add(ExifInterface.TAG_X_RESOLUTION);
        attributes.add(ExifInterface.TAG_Y_RESOLUTION);
        attributes.add(ExifInterface.TAG_RESOLUTION_UNIT);
        attributes.add(ExifInterface.TAG_STRIP_OFFSETS);
        attributes.add(ExifInterface.TAG_ROWS_PER_STRIP);
        attributes.add(ExifInterface.TAG_STRIP_BYTE_COUNTS);
        attributes.add(ExifInterface.TAG_JPEG_INTERCHANGE_FORMAT);
        attributes.add(ExifInterface.TAG_JPEG_INTERCHANGE_FORMAT_LENGTH);
        attributes.add(ExifInterface.TAG_TRANSFER_FUNCTION);
        attributes.add(ExifInterface.TAG_WHITE_POINT);
        attributes.add(ExifInterface.TAG_PRIMARY_CHROMATICITIES);
        attributes.add(ExifInterface.TAG_Y_CB_CR_COEFFICIENTS);
        attributes.add(ExifInterface.TAG_REFERENCE_BLACK_WHITE);
        attributes.add(ExifInterface.TAG_DATETIME);
        attributes.add(ExifInterface.TAG_IMAGE_DESCRIPTION);
        attributes.add(ExifInterface.TAG_MAKE);
        attributes.add(ExifInterface.TAG_MODEL);
        attributes.add(ExifInterface.TAG_SOFTWARE);
        attributes.add(ExifInterface.TAG_ARTIST);
        attributes.add(ExifInterface.TAG_COPYRIGHT);
        attributes.add(ExifInterface.TAG_EXIF_VERSION);
        attributes.add(ExifInterface.TAG_FLASHPIX_VERSION);
        attributes.add(ExifInterface.TAG_COLOR_SPACE);
        attributes.add(ExifInterface.TAG_GAMMA);
        attributes.add(ExifInterface.TAG_PIXEL_X_DIMENSION);
        attributes.add(ExifInterface.TAG_PIXEL_Y_DIMENSION);
        attributes.add(ExifInterface.TAG_COMPONENTS_CONFIGURATION);
        attributes.add(ExifInterface.TAG_COMPRESSED_BITS_PER_PIXEL);
        attributes.add(ExifInterface.TAG_MAKER_NOTE);
        attributes.add(ExifInterface.TAG_USER_COMMENT);
        attributes.add(ExifInterface.TAG_RELATED_SOUND_FILE);
        attributes.add(ExifInterface.TAG_DATETIME_ORIGINAL);
        attributes.add(ExifInterface.TAG_DATETIME_DIGITIZED);
        attributes.add(ExifInterface.TAG_SUBSEC_TIME);
        attributes.add("SubSecTimeOriginal");
        attributes.add("SubSecTimeDigitized");
        attributes.add(ExifInterface.TAG_EXPOSURE_TIME);
        attributes.add(ExifInterface.TAG_F_NUMBER);
        attributes.add(ExifInterface.TAG_EXPOSURE_PROGRAM);
        attributes.add(ExifInterface.TAG_SPECTRAL_SENSITIVITY);
        attributes.add(ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY);
        attributes.add(ExifInterface.TAG_OECF);
        attributes.add(ExifInterface.TAG_SENSITIVITY_TYPE);
        attributes.add(ExifInterface.TAG_STANDARD_OUTPUT_SENSITIVITY);
        attributes.add(ExifInterface.TAG_RECOMMENDED_EXPOSURE_INDEX);
        attributes.add(ExifInterface.TAG_ISO_SPEED);
        attributes.add(ExifInterface.TAG_ISO_SPEED_LATITUDE_YYY);
        attributes.add(ExifInterface.TAG_ISO_SPEED_LATITUDE_ZZZ);
        attributes.add(ExifInterface.TAG_SHUTTER_SPEED_VALUE);
        attributes.add(ExifInterface.TAG_APERTURE_VALUE);
        attributes.add(ExifInterface.TAG_BRIGHTNESS_VALUE);
        attributes.add(ExifInterface.TAG_EXPOSURE_BIAS_VALUE);
        attributes.add(ExifInterface.TAG_MAX_APERTURE_VALUE);
        attributes.add(ExifInterface.TAG_SUBJECT_DISTANCE);
        attributes.add(ExifInterface.TAG_METERING_MODE);
        attributes.add(ExifInterface.TAG_LIGHT_SOURCE);
        attributes.add(ExifInterface.TAG_FLASH);
        attributes.add(ExifInterface.TAG_SUBJECT_AREA);
        attributes.add(ExifInterface.TAG_FOCAL_LENGTH);
        attributes.add(ExifInterface.TAG_FLASH_ENERGY);
        attributes.add(ExifInterface.TAG_SPATIAL_FREQUENCY_RESPONSE);
        attributes.add(ExifInterface.TAG_FOCAL_PLANE_X_RESOLUTION);
        attributes.add(ExifInterface.TAG_FOCAL_PLANE_Y_RESOLUTION);
        attributes.add(ExifInterface.TAG_FOCAL_PLANE_RESOLUTION_UNIT);
        attributes.add(ExifInterface.TAG_SUBJECT_LOCATION);
        attributes.add(ExifInterface.TAG_EXPOSURE_INDEX);
        attributes.add(ExifInterface.TAG_SENSING_METHOD);
        attributes.add(ExifInterface.TAG_FILE_SOURCE);
        attributes.add(ExifInterface.TAG_SCENE_TYPE);
        attributes.add(ExifInterface.TAG_CFA_PATTERN);
        attributes.add(ExifInterface.TAG_CUSTOM_RENDERED);
        attributes.add(ExifInterface.TAG_EXPOSURE_MODE);
        attributes.add(ExifInterface.TAG_WHITE_BALANCE);
        attributes.add(ExifInterface.TAG_DIGITAL_ZOOM_RATIO);
        attributes.add(ExifInterface.TAG_FOCAL_LENGTH_IN_35MM_FILM);
        attributes.add(ExifInterface.TAG_SCENE_CAPTURE_TYPE);
        attributes.add(ExifInterface.TAG_GAIN_CONTROL);
        attributes.add(ExifInterface.TAG_CONTRAST);
        attributes.add(ExifInterface.TAG_SATURATION);
        attributes.add(ExifInterface.TAG_SHARPNESS);
        attributes.add(ExifInterface.TAG_DEVICE_SETTING_DESCRIPTION);
        attributes.add(ExifInterface.TAG_SUBJECT_DISTANCE_RANGE);
        attributes.add(ExifInterface.TAG_IMAGE_UNIQUE_ID);
        attributes.add(ExifInterface.TAG_CAMERA_OWNER_NAME);
        attributes.add(ExifInterface.TAG_BODY_SERIAL_NUMBER);
        attributes.add(ExifInterface.TAG_LENS_SPECIFICATION);
        attributes.add(ExifInterface.TAG_LENS_MAKE);
        attributes.add(ExifInterface.TAG_LENS_MODEL);
        attributes.add(ExifInterface.TAG_LENS_SERIAL_NUMBER);
        attributes.add(ExifInterface.TAG_GPS_VERSION_ID);
        attributes.add(ExifInterface.TAG_GPS_LATITUDE_REF);
        attributes.add(ExifInterface.TAG_GPS_LATITUDE);
        attributes.add(ExifInterface.TAG_GPS_LONGITUDE_REF);
        attributes.add(ExifInterface.TAG_GPS_LONGITUDE);
        attributes.add(ExifInterface.TAG_GPS_ALTITUDE_REF);
        attributes.add(ExifInterface.TAG_GPS_ALTITUDE);
        attributes.add(ExifInterface.TAG_GPS_TIMESTAMP);
        attributes.add(ExifInterface.TAG_GPS_SATELLITES);
        attributes.add(ExifInterface.TAG_GPS_STATUS);
        attributes.add(ExifInterface.TAG_GPS_MEASURE_MODE);
        attributes.add(ExifInterface.TAG_GPS_DOP);
        attributes.add(ExifInterface.TAG_GPS_SPEED_REF);
        attributes.add(ExifInterface.TAG_GPS_SPEED);
        attributes.add(ExifInterface.TAG_GPS_TRACK_REF);
        attributes.add(ExifInterface.TAG_GPS_TRACK);
        attributes.add(ExifInterface.TAG_GPS_IMG_DIRECTION_REF);
        attributes.add(ExifInterface.TAG_GPS_IMG_DIRECTION);
        attributes.add(ExifInterface.TAG_GPS_MAP_DATUM);
        attributes.add(ExifInterface.TAG_GPS_DEST_LATITUDE_REF);
        attributes.add(ExifInterface.TAG_GPS_DEST_LATITUDE);
        attributes.add(ExifInterface.TAG_GPS_DEST_LONGITUDE_REF);
        attributes.add(ExifInterface.TAG_GPS_DEST_LONGITUDE);
        attributes.add(ExifInterface.TAG_GPS_DEST_BEARING_REF);
        attributes.add(ExifInterface.TAG_GPS_DEST_BEARING);
        attributes.add(ExifInterface.TAG_GPS_DEST_DISTANCE_REF);
        attributes.add(ExifInterface.TAG_GPS_DEST_DISTANCE);
        attributes.add(ExifInterface.TAG_GPS_PROCESSING_METHOD);
        attributes.add(ExifInterface.TAG_GPS_AREA_INFORMATION);
        attributes.add(ExifInterface.TAG_GPS_DATESTAMP);
        attributes.add(ExifInterface.TAG_GPS_DIFFERENTIAL);
        attributes.add(ExifInterface.TAG_GPS_H_POSITIONING_ERROR);
        attributes.add(ExifInterface.TAG_INTEROPERABILITY_INDEX);
        attributes.add(ExifInterface.TAG_THUMBNAIL_IMAGE_LENGTH);
        attributes.add(ExifInterface.TAG_THUMBNAIL_IMAGE_WIDTH);
        attributes.add(ExifInterface.TAG_DNG_VERSION);
        attributes.add(ExifInterface.TAG_DEFAULT_CROP_SIZE);
        attributes.add("ThumbnailImage");
        attributes.add("PreviewImageStart");
        attributes.add("PreviewImageLength");
        attributes.add("AspectFrame");
        attributes.add("SensorBottomBorder");
        attributes.add("SensorLeftBorder");
        attributes.add("SensorRightBorder");
        attributes.add("SensorTopBorder");
        attributes.add("ISO");
        attributes.add("JpgFromRaw");
        attributes.add(ExifInterface.TAG_NEW_SUBFILE_TYPE);
        attributes.add(ExifInterface.TAG_SUBFILE_TYPE);
        return attributes;
    }
}
