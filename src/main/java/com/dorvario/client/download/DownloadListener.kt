package com.dorvario.client.download

abstract class DownloadListener {


    /**
     * Method is callable to integrate progress possibilities
     */
    abstract fun onProgressUpdate()

    /**
     * Method is called when download is finished
     *
     * @param countDownloaded the amount of files downloaded.
     */
    abstract fun onDownloadFinished(countDownloaded: Int)

    /**
     * Method is called when download is finished with an exception
     *
     * @param exception The exception which happened.
     */
    abstract fun onDownloadFinishedWithException(exception: Exception)

    /**
     * Method is called when download has been cancelled.
     */
    abstract fun onDownloadCancelled()

    var workDone = 0
    var downloadNewFile = ""

}
