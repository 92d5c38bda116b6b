/*
 * Looks up a user's name by id in a gallery's user list.
 */
package com.dorvario.pixgallery

object GalleryUtil {

    fun getUserName(galleryData: GalleryData, userId: Long): String {
        // Returns an empty string when no user has that id, and the first match when several do.
        return galleryData.userList.firstOrNull { it.userId == userId }?.userName ?: ""
    }
}
