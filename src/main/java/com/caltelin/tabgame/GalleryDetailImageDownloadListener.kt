/*
 * Turns download listener events into one Boolean callback: a finished download reports true, and
 * an exception or cancellation reports false.
 */
package com.caltelin.tabgame

import com.dorvario.client.download.SimpleDownloadListener

class GalleryDetailImageDownloadListener(
        private val onDownloaded: (success: Boolean) -> Unit
) : SimpleDownloadListener() {
    /**
     * Any normal finish counts as success, whatever countDownloaded is, even zero.
     */
    override fun onDownloadFinished(countDownloaded: Int) {
        onDownloaded(true)
    }

    override fun onDownloadFinishedWithException(exception: Exception) {
        onDownloaded(false)
    }

    override fun onDownloadCancelled() {
        onDownloaded(false)
    }
}
