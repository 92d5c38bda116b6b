package com.dorvario.pixgallery.detail

internal class ImageDetailFragmentInitSettingsOnNeedDownloadClosure1x1 constructor(private val onDownloaded: ((Boolean) -> Unit)?) : ((Boolean) -> Unit) {
    override fun invoke(downloaded: Boolean) {
        onDownloaded?.invoke(downloaded)
    }
}
