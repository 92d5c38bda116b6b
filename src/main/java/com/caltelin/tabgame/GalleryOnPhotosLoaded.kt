/*
 * Runs when photos load: it puts the response's images on the Gallery, sets imagesLoaded and
 * commentsLoaded, then calls afterLoadingGalleryData.
 */
package com.caltelin.tabgame

import com.caltelin.tabgame.response.gallery.GalleryPhotosResponse

internal class GalleryOnPhotosLoaded(
    private val gallery: Gallery
):
    (GalleryPhotosResponse) -> Unit {
    override fun invoke(photosResponse: GalleryPhotosResponse) {
        gallery.imagesLoaded = true
        // Leaves out reported images and puts a new filtered list in place of the old one.
        gallery.imageList = ArrayList(photosResponse.imagesList.filter { !it.isReported })
        gallery.commentsLoaded = true
        // Called last, so afterLoadingGalleryData already sees the new flags and image list.
        gallery.afterLoadingGalleryData()
    }
}
