package com.caltelin.tabgame

import com.dorvario.pixgallery.GalleryUserData

internal class GalleryLoadGalleryDataClosure1x2(
    private val gallery: Gallery
):
    (ArrayList<GalleryUserData>) -> Unit {
    override fun invoke(users: ArrayList<GalleryUserData>) {
        gallery.galleryData.userList = users
        gallery.usersLoaded = true
        gallery.afterLoadingGalleryData()
    }
}
