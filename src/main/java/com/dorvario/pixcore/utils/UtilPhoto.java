/*
 * Builds timestamped file names for new jpg, png and mp4 media, and asks the media scanner to
 * index saved files. Every name overload funnels into getNewFileName, which replaces an empty name
 * with an underscore plus a random string. scanFile hands a path to a background task that calls
 * MediaScannerConnection and only logs the result.
 */
package com.dorvario.pixcore.utils;

import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.util.Log;

import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.core.models.DorvarioDate;
import com.dorvario.core.utils.StringHelper;

import java.io.File;
import java.util.Calendar;

public class UtilPhoto {

    private final static String LOG_TAG = UtilPhoto.class.getName();

    public static void scanFile(File file) {
        // A missing file is skipped silently, while the String overload starts a scan without
        // checking.
        if (file.exists()) {
            scanFile(file.getAbsolutePath());
        }
    }

    public static void scanFile(String path) {
        new ScanFileTask(path).execute();
    }

    public static String getNewPhotoFileName() {
        return getNewPhotoFileName("");
    }

    public static String getNewPhotoFileName(String name) {
        return getNewFileName(name, "jpg");
    }

    public static String getNewPngFileName() {
        return getNewPngFileName("");
    }

    public static String getNewPngFileName(String name) {
        return getNewFileName(name, "png");
    }

    public static String getNewVideoFileName() {
        return getNewVideoFileName("");
    }

    public static String getNewVideoFileName(String name) {
        return getNewFileName(name, "mp4");
    }

    public static String getNewFileName(String name, String fileType) {
        DorvarioDate dorvarioDate = new DorvarioDate();
        dorvarioDate.setDate(Calendar.getInstance().getTime());
        String date = dorvarioDate.getStringDate();
        // Colons and dashes are stripped from the formatted date. If exactly one space remains,
        // the part before it becomes the date and the part after it the time; otherwise time stays
        // empty.
        date = date.replace(":", "");
        date = date.replace("-", "");
        String time = "";
        String[] parts = date.split(" ");
        if (parts.length == 2) {
            date = parts[0];
            time = parts[1];
        }
        // A caller-supplied name follows the time with no separator, so name "x" with type "png"
        // gives EPL<date>_<time>x.png. A null name throws here.
        if (name.isEmpty()) {
            name = "_" + StringHelper.getRandomString(4);
        }
        return "EPL" + date + "_" + time + name + "." + fileType;

    }

    private static class ScanFileTask extends AsyncTask<Void, Void, Void> {
        private final String path;

        ScanFileTask(String path) {
            this.path = path;
        }

        /**
         * Null MIME types leave the scanner to infer the type from the file extension, and the
         * callback does nothing but log the scanned path.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            // Scan the image file to show it in the Gallery
            MediaScannerConnection.scanFile(DorvarioCoreApplication.getAppContext(),
                    new String[]{path}, null,
                    (path1, uri) -> Log.i(LOG_TAG, "file successfully scanned " + path1));
            return null;
        }
    }
}
