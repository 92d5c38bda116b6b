/*
 * Runs after a deletion: removes that image from the detail's list, reshows the pager with it,
 * stores result data and finishes.
 */
package com.caltelin.tabgame

import com.dorvario.pixgallery.GalleryImageData

internal class GalleryDetailOnImageDeleted(
        private val detail: GalleryDetail,
        private val imageData: GalleryImageData
) : () -> Unit {
    override fun invoke() {
        detail.imageList.remove(imageData)
        detail.imagePager.setImages(detail.imageList)
        detail.setResultData()
        detail.finish()
    }
}
