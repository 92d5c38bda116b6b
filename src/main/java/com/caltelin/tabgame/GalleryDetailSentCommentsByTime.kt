/*
 * Sorts by ascending timeStamp.dateLong, so 3 precedes 8; casting a non-CommentData item throws
 * ClassCastException.
 */
package com.caltelin.tabgame

import com.dorvario.pixgallery.comment.CommentData

class GalleryDetailSentCommentsByTime<T> : Comparator<T> {
    override fun compare(o1: T, o2: T) =
            compareValues((o1 as CommentData).timeStamp.dateLong, (o2 as CommentData).timeStamp.dateLong)
}
