/*
 * Forwards each download result to the wrapped callback, if one was given.
 */
package com.dorvario.pixgallery.detail

internal class ImageDetailFragmentOnImageDownloaded constructor(private val onDownloaded: ((Boolean) -> Unit)?) : ((Boolean) -> Unit) {
    override fun invoke(downloaded: Boolean) {
        onDownloaded?.invoke(downloaded)
    }
}
