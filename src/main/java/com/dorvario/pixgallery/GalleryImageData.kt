/*
 * Holds one gallery image's file location together with its social-post data (caption, likes,
 * comments, report and notification flags) on top of ImageData, and carries it between Android
 * components through a Parcel. The file-based constructors set filePath so that it ends with the
 * separator, then call initSize. The Parcel constructor and writeToParcel must handle the same
 * fields in the same order and with the same types, so a new field needs a matching step in both.
 * commentsCount uses its stored value only while the comment list is empty, and equality is
 * decided by file name.
 */
package com.dorvario.pixgallery

import android.os.Parcel
import android.os.Parcelable
import com.dorvario.core.models.DorvarioDate
import com.dorvario.core.utils.KParcelable
import com.dorvario.pixcore.model.ImageData
import com.dorvario.pixgallery.comment.CommentData
import java.io.File

class GalleryImageData: ImageData, KParcelable {

    var caption = ""
    var timeStamp = DorvarioDate()

    /**
     * When this list is not empty, its size takes the place of the stored commentsCount.
     */
    var comments: ArrayList<CommentData> = arrayListOf()


    // Social Media

    /** User name.   */
    var userName: String = ""

    /** Whether the user wants to receive notifications about his/her uploaded post. */
    var receiveNotification = true

    /** Id  */
    var id: Long = 0
    /** Database id  */
    var dbId: Long = 0

    /** Galleries' image id  */
    var groupId: Int = 0

    /** Number of likes.   */
    var likes: Int = 0

    /** Whether the currently logged-in user liked this post.   */
    var isLiked = false

    /** Number of comments; the size of the loaded comment list if there is one.   */
    var commentsCount: Int = 0
        get() = if (comments.isNotEmpty()) {
            // A loaded list wins: with 3 comments and a stored count of 10, the getter returns 3.
            // With an empty list it returns the stored 10.
            comments.size
        } else field


    /** Whether the post has been reported.   */
    var isReported = false

    /** Last time a like, comment or report occurred  */
    var lastUpdate: Long = 0

    /** User id  */
    var userId: Long = 0

    /** The user has checked this image.  */
    var isChecked = false


    constructor(): super()

    constructor(filePath: String, fileName: String): super() {
        this.filePath = filePath
        // The separator is added only when it is missing, so "/sdcard/pics" becomes
        // "/sdcard/pics/" and "/sdcard/pics/" is left unchanged.
        if (!this.filePath.endsWith(File.separator)) {
            this.filePath = "${this.filePath}${File.separator}"
        }
        this.fileName = fileName
        initSize()
    }


    constructor(absoluteFilePath: String): this(File(absoluteFilePath))

    constructor(file: File): super() {
        // Keeps everything before the last separator and adds the separator back, so "/a/b/c.jpg"
        // gives filePath "/a/b/" and fileName "c.jpg". absolutePath first resolves a relative
        // path.
        filePath = "${file.absolutePath.substringBeforeLast(File.separator)}${File.separator}"
        fileName = file.name
        initSize()
    }


    constructor(filePath: String, fileName: String, fileUrl: String): this(filePath, fileName) {
        this.fileUrl = fileUrl
    }


    override fun toString(): String {
        val file = this.file
        return StringBuilder()
                .append("GalleryImageData [")
                .append("id=$id, ")
                .append("dbId=$dbId, ")
                .append("groupId=$groupId, ")
                .append("file=${absoluteFilePath()}, ")
                .append("exists=${file.exists()}, ")
                .also {
                    if (file.exists()) {
                        // Integer division by 1000, so a 1999-byte file prints as 1KB.
                        it.append("size=${file.length()/1000}KB, ")
                    }
                }
                .also {
                    if (caption.isNotEmpty()) {
                        it.append("caption=${caption}, ")
                    }
                }
                .append("url=${fileUrl}, ")
                .also {
                    if (userName.isNotEmpty()) {
                        it.append("userName=$userName, ")
                    }
                }
                .append("timeStamp=${timeStamp}, ")
                .append("commentsCount=$commentsCount")
                .also {
                    if (isLiked) {
                        it.append(", isLiked=$isLiked")
                    }
                }
                .also {
                    if (isReported) {
                        it.append(", isReported=$isReported")
                    }
                }
                .append("]")
                .toString()
    }


    override fun equals(other: Any?): Boolean {
        // Two instances with the same fileName are equal even if their path or ids differ. In
        // every other case ImageData's equality decides.
        return if (other is GalleryImageData && fileName == other.fileName) true
        else super.equals(other)
    }



    // Parcelable

    constructor(parcel: Parcel): this() {
        // Reads happen in exactly the order writeToParcel writes. One step out of place shifts
        // every later read onto the wrong field.
        id = parcel.readLong()
        dbId = parcel.readLong()
        groupId = parcel.readInt()

        // A null string read from the parcel becomes an empty string, which keeps these properties
        // non-null.
        caption = parcel.readString() ?: ""
        fileName = parcel.readString() ?: ""
        filePath = parcel.readString() ?: ""
        fileUrl = parcel.readString() ?: ""
        thumbUrl = parcel.readString() ?: ""

        width = parcel.readInt()
        height = parcel.readInt()
        latitude = parcel.readDouble()
        longitude = parcel.readDouble()
        altitude = parcel.readDouble()

        // The date travels as the long value from getDateLong and is restored through setDate.
        timeStamp.setDate(parcel.readLong())

        likes = parcel.readInt()
        // Booleans are sent as ints. Any nonzero value reads back as true.
        isLiked = parcel.readInt() != 0
        commentsCount = parcel.readInt()
        // readList fills the fresh list and uses CommentData's class loader to rebuild the
        // entries.
        comments = arrayListOf<CommentData>().apply { parcel.readList(this, CommentData::class.java.classLoader) }
        isReported = parcel.readInt() != 0
        lastUpdate = parcel.readLong()
        userId = parcel.readLong()
        userName = parcel.readString() ?: ""
        receiveNotification = parcel.readInt() != 0

        isChecked = parcel.readInt() != 0
    }


    /**
     * Keep this order identical to the Parcel constructor above.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeLong(dbId)
        dest.writeInt(groupId)

        dest.writeString(caption)
        dest.writeString(fileName)
        dest.writeString(filePath)
        dest.writeString(fileUrl)
        dest.writeString(thumbUrl)

        dest.writeInt(width)
        dest.writeInt(height)
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
        dest.writeDouble(altitude)

        dest.writeLong(timeStamp.getDateLong())

        dest.writeInt(likes)
        dest.writeInt(if (isLiked) 1 else 0)
        // This writes the getter's value. When comments are loaded, the received count therefore
        // equals the list size.
        dest.writeInt(commentsCount)
        dest.writeList(comments)
        dest.writeInt(if (isReported) 1 else 0)
        dest.writeLong(lastUpdate)
        dest.writeLong(userId)
        dest.writeString(userName)
        dest.writeInt(if (receiveNotification) 1 else 0)

        dest.writeInt(if (isChecked) 1 else 0)
    }


    companion object {
        @JvmField val CREATOR: Parcelable.Creator<GalleryImageData> = object : Parcelable.Creator<GalleryImageData> {
            // Rebuilds an instance through the Parcel constructor. newArray returns an array whose
            // slots are all null.
            override fun createFromParcel(source: Parcel): GalleryImageData = GalleryImageData(source)
            override fun newArray(size: Int): Array<GalleryImageData?> = arrayOfNulls(size)
        }
    }

}
