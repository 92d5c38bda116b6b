/*
 * Holds one comment on a media item, with its author, report flag and time, and carries it between
 * components as a Parcelable. The CREATOR rebuilds an instance through the Parcel constructor,
 * which must read the fields in exactly the order writeToParcel writes them. Reading a Long where
 * an Int was written would shift every later field. toString builds a summary for logs that leaves
 * out empty or zero-valued author details.
 */
package com.dorvario.pixgallery.comment

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.dorvario.core.models.DorvarioDate
import com.dorvario.core.utils.KParcelable
import net.danlew.android.joda.DateUtils
import org.joda.time.DateTime

class CommentData() : KParcelable {
    var id: Long = 0
    var mediaId: Long = 0
    var comment: String = ""
    /**
     * Declared val, so the date object itself is never replaced; the Parcel constructor sets its
     * value in place.
     */
    val timeStamp = DorvarioDate()
    var isReported = false
    var userId: Long = 0
    var userName: String = ""
    var isMe = false
    /**
     * Turns the stored date into a relative phrase through the Joda DateUtils helper, for display
     * next to the comment.
     */
    fun getElapsedTimeString(context: Context?): String {
        val timeAgo = DateTime(timeStamp.date)
        return DateUtils.getRelativeTimeSpanString(context, timeAgo).toString()
    }

    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("CommentData [")
        builder.append("id=" + id + ", ")
        builder.append("mediaId=" + mediaId + ", ")
        if (comment.isNotEmpty()) builder.append("comment=" + comment + ", ")
        builder.append("timeStamp=" + timeStamp + ", ")
        builder.append("isReported=" + isReported)
        // A userId of 0 is treated as no author, so both userId and isMe are left out.
        if (userId != 0L) {
            builder.append(", userId=" + userId)
            builder.append(", isMe:$isMe")
        }
        if (userName.isNotEmpty()) builder.append(", userName=$userName")
        builder.append("]")
        return builder.toString()
    }

    companion object {
        private val LOG_TAG = CommentData::class.java.simpleName

        @JvmField
        val CREATOR: Parcelable.Creator<CommentData> = object : Parcelable.Creator<CommentData> {
            override fun createFromParcel(source: Parcel): CommentData {
                return CommentData(source)
            }

            override fun newArray(size: Int): Array<CommentData?> {
                return arrayOfNulls(size)
            }
        }
    }

    // Read order must match writeToParcel
    constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        mediaId = parcel.readLong()
        // A null string in the parcel becomes empty, so comment stays non-null after unparcelling.
        comment = parcel.readString() ?: ""
        isReported = parcel.readInt() != 0
        timeStamp.setDate(parcel.readLong())
        userId = parcel.readLong()
        userName = parcel.readString() ?: ""
        isMe = parcel.readInt() != 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeLong(mediaId)
        dest.writeString(comment)
        dest.writeInt(if (isReported) 1 else 0)
        dest.writeLong(timeStamp.dateLong)
        dest.writeLong(userId)
        dest.writeString(userName)
        dest.writeInt(if (isMe) 1 else 0)
    }
}
