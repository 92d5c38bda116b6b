/*
 * Holds a loading message id and request tag, optionally with a download client and listener.
 */
package com.dorvario.client.progress

import com.dorvario.client.download.FileDownloadClient
import com.dorvario.client.download.SimpleDownloadListener

data class ProgressData(
    val loadingMessage : Int,
    val requestTag : String,
    val fileDownloadClient: FileDownloadClient? = null,
    val simpleDownloadListener: SimpleDownloadListener? = null
) {
    /**
     * Prints only requestTag, leaving out the message id and both download objects.
     */
    override fun toString(): String {
        return "ProgressData (" +
                "requestTag=$requestTag" +
                ")"
    }
}
