/*
 * Sorts elements by commentsCount, lowest first; each element is cast to GalleryImageData, so any
 * other type throws ClassCastException.
 */
package com.caltelin.tabgame

import com.dorvario.pixgallery.GalleryImageData

class GalleryImagesByComments<T> : java.util.Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues(
            (o1 as GalleryImageData).commentsCount,
            (o2 as GalleryImageData).commentsCount
        )
    }
}
