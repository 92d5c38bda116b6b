/*
 * Sorts elements by timeStamp.dateLong, largest first, because o2's value is compared before o1's;
 * elements must be GalleryImageData.
 */
package com.caltelin.tabgame

import com.dorvario.pixgallery.GalleryImageData

class GalleryImagesByTimeDescending<T> : java.util.Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues(
            (o2 as GalleryImageData).timeStamp.dateLong,
            (o1 as GalleryImageData).timeStamp.dateLong
        )
    }
}
