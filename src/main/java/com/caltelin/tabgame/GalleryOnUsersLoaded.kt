/*
 * Runs when users load: it keeps the given list itself on galleryData, without copying it, then
 * sets usersLoaded and notifies the Gallery.
 */
package com.caltelin.tabgame

import com.dorvario.pixgallery.GalleryUserData

internal class GalleryOnUsersLoaded(
    private val gallery: Gallery
):
    (ArrayList<GalleryUserData>) -> Unit {
    override fun invoke(users: ArrayList<GalleryUserData>) {
        gallery.galleryData.userList = users
        gallery.usersLoaded = true
        // Called after both assignments, so the callee sees the users and the flag.
        gallery.afterLoadingGalleryData()
    }
}
