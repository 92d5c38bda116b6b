package com.dorvario.client.download

/**
 * Listener with empty default implementations of all callbacks,
 * so only the needed ones have to be overridden.
 */
open class SimpleDownloadListener : DownloadListener() {

    override fun onProgressUpdate() {
        // do nothing!
    }

    override fun onDownloadFinished(countDownloaded: Int) {
        // do nothing
    }

    override fun onDownloadFinishedWithException(exception: Exception) {
        // do nothing
    }

    override fun onDownloadCancelled() {
        // do nothing
    }
}
