package com.ixtanix.android.vdarsdk.audio;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * This runs an AsyncTask on a different thread to download a resource (image).
 */
public class DownloadResource extends AsyncTask<String, Void, Boolean> {

    /**
     * Held weakly so a pending download does not keep the activity alive; if it is gone by the
     * end, no callback is made.
     */
    private WeakReference<AsyncTaskListener> weakListener;
    private String imgName;
    private String saveDir;
    private boolean downloaded;

    /**
     * Constructor for the task that will download an image
     * @param listener the activity that contains the UI element to update
     * @param directory the directory into which to store the image
     * @param fileName the name of the image
     */
    DownloadResource(AsyncTaskListener listener, String directory, String fileName) {
        weakListener = new WeakReference<>(listener);
        saveDir = directory;
        imgName = fileName;
    }

    /**
     * Downloads the image at the provided url into the specified folder
     */
    @Override
    protected Boolean doInBackground(String... urlImage) {
        try {
            // Only the first URL is used; the file is written to saveDir followed by imgName, so
            // saveDir must end with a separator.
            downloadFile(new URL(urlImage[0]), saveDir + imgName);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
        // Stays false when downloadFile hits an IOException, so a failed download returns false.
        return downloaded;

    }

    /**
     * Triggers the UI to update when the image was downloaded
     */
    @Override
    protected void onPostExecute(Boolean result) {

        AsyncTaskListener listener = weakListener.get();
        // Calls back only on success; a failed download leaves the listener untouched.
        if (listener != null && result) {
            listener.onTaskCompleted();
        }

    }

    /*
    Extracted method to download the file from the online link.
     */
    private void downloadFile(URL url, String outputFileName) {

        try {
            URLConnection connection = url.openConnection();
            connection.connect();

            InputStream inputStream = new BufferedInputStream(url.openStream());
            OutputStream outputStream = new FileOutputStream(outputFileName);

            byte data[] = new byte[1024];

            int count;
            while ((count = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, count);
            }

            outputStream.flush();
            outputStream.close();
            inputStream.close();
            downloaded = true;

        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

}
