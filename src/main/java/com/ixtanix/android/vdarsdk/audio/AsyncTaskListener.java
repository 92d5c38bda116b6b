package com.ixtanix.android.vdarsdk.audio;

/**
 * Interface used to listen to the callback of an AsyncTask
 */
public interface AsyncTaskListener {

    /**
     * Callback from the AsyncTask launched to download the image
     */
    void onTaskCompleted();

}
