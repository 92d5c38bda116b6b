/*
 * Holds one gallery event's settings, counters, links and user list in a mutable data class and
 * moves it across Android parcels. writeToParcel emits the fields in declaration order, and the
 * Parcel constructor reads them back in that same order, so the two must change together. The
 * static CREATOR gives the framework a way to rebuild instances from that stream. Booleans travel
 * as ints and the user list travels as a parcel list.
 */
package com.dorvario.pixgallery

import android.os.Parcel
import android.os.Parcelable
import com.dorvario.core.utils.KParcelable

/**
 * Every property has a default, so GalleryData() builds an empty instance. albumExists and
 * userHasAccess default to true, while every allow flag, isUserOnly and needVerify default to
 * false. As a data class, equals and copy cover all properties, and copy shares the same userList
 * instance rather than duplicating it.
 */
data class GalleryData (
    var eventId: Int = 0,
    var name: String = "",
    var evcommentdt: String = "",
    var baseUrl: String = "",
    var currentServerTime: String = "",
    var eventManagerId: Int = 0,
    var userId: Long = 0,
    var userName: String = "",
    var eventToken: String = "",
    var titleUrl: String = "",
    var TitleThumbUrl: String = "",
    var logoUrl: String = "",
    var albumExists: Boolean = true,
    var userHasAccess: Boolean = true,
    var mediaCount: Int = 0,
    var mediaCountNew: Int = 0,
    var mediaCountDeleted: Int = 0,
    var commentsCount: Int = 0,
    var commentsNew: Int = 0,
    var commentsDeleted: Int = 0,
    var likesCount: Int = 0,
    var likesNew: Int = 0,
    var shareUrl: String = "",
    var shareQr: String = "",
    var allowPhotos: Boolean = false,
    var allowImages: Boolean = false,
    var allowComments: Boolean = false,
    var allowLikes: Boolean = false,
    var allowShareGallery: Boolean = false,
    var allowShareImages: Boolean = false,
    var isUserOnly: Boolean = false,
    var needVerify: Boolean = false,
    var userList: ArrayList<GalleryUserData> = ArrayList(),
) : KParcelable {
        /**
         * Rebuilds an instance by reading values in exactly the order writeToParcel wrote them;
         * reading one type out of step shifts every later value. A null string from the parcel
         * becomes an empty string, and a boolean is true for any nonzero int. The suppression
         * covers the unchecked cast used to pass the fresh ArrayList to readList, which fills it
         * using the class loader of GalleryUserData so its elements can be recreated.
         */
        @Suppress("UNCHECKED_CAST")
        constructor(parcel: Parcel): this(
            parcel.readInt(), //eventId: Int = 0,
            parcel.readString() ?: "", //name: String = "",
            parcel.readString() ?: "", //evcommentdt: String = "",
            parcel.readString() ?: "", //baseUrl: String = "",
            parcel.readString() ?: "", //currentServerTime: String = "",
            parcel.readInt(), //eventManagerId: Int = 0,
            parcel.readLong(), //userId: Long = 0,
            parcel.readString() ?: "", //userName: String = "",
            parcel.readString() ?: "", //eventToken: String = "",
            parcel.readString() ?: "", //titleUrl: String = "",
            parcel.readString() ?: "", //TitleThumbUrl: String = "",
            parcel.readString() ?: "", //logoUrl: String = "",
            parcel.readInt() != 0, //albumExists: Boolean = true,
            parcel.readInt() != 0, //userHasAccess: Boolean = true,
            parcel.readInt(), //mediaCount: Int = 0,
            parcel.readInt(), //mediaCountNew: Int = 0,
            parcel.readInt(), //mediaCountDeleted: Int = 0,
            parcel.readInt(), //commentsCount: Int = 0,
            parcel.readInt(), //commentsNew: Int = 0,
            parcel.readInt(), //commentsDeleted: Int = 0,
            parcel.readInt(), //likesCount: Int = 0,
            parcel.readInt(), //likesNew: Int = 0,
            parcel.readString() ?: "", //shareUrl: String = "",
            parcel.readString() ?: "", //shareQr: String = "",
            parcel.readInt() != 0, //allowPhotos: Boolean = false,
            parcel.readInt() != 0, //allowImages: Boolean = false,
            parcel.readInt() != 0, //allowComments: Boolean = false,
            parcel.readInt() != 0, //allowLikes: Boolean = false,
            parcel.readInt() != 0, //allowShareGallery: Boolean = false,
            parcel.readInt() != 0, //allowShareImages: Boolean = false,
            parcel.readInt() != 0, //isUserOnly: Boolean = false,
            parcel.readInt() != 0, //needVerify: Boolean = false,
            ArrayList<GalleryUserData>().apply { parcel.readList(this as List<*>, GalleryUserData::class.java.classLoader) }, //userList: ArrayList<GalleryUserData> = ArrayList(),
        )

        /**
         * Writes the properties in the order the Parcel constructor reads them; flags is not used.
         * Adding a property means adding a write here and a read at the same position in the
         * constructor.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(this.eventId)
            dest.writeString(this.name)
            dest.writeString(this.evcommentdt)
            dest.writeString(this.baseUrl)
            dest.writeString(this.currentServerTime)
            dest.writeInt(this.eventManagerId)
            dest.writeLong(this.userId)
            dest.writeString(this.userName)
            dest.writeString(this.eventToken)
            dest.writeString(this.titleUrl)
            dest.writeString(this.TitleThumbUrl)
            dest.writeString(this.logoUrl)
            // Booleans are stored as ints, for example albumExists true writes 1, which the
            // constructor turns back into true by testing != 0.
            dest.writeInt(if (this.albumExists) 1 else 0)
            dest.writeInt(if (this.userHasAccess) 1 else 0)
            dest.writeInt(this.mediaCount)
            dest.writeInt(this.mediaCountNew)
            dest.writeInt(this.mediaCountDeleted)
            dest.writeInt(this.commentsCount)
            dest.writeInt(this.commentsNew)
            dest.writeInt(this.commentsDeleted)
            dest.writeInt(this.likesCount)
            dest.writeInt(this.likesNew)
            dest.writeString(this.shareUrl)
            dest.writeString(this.shareQr)
            dest.writeInt(if (this.allowPhotos) 1 else 0)
            dest.writeInt(if (this.allowImages) 1 else 0)
            dest.writeInt(if (this.allowComments) 1 else 0)
            dest.writeInt(if (this.allowLikes) 1 else 0)
            dest.writeInt(if (this.allowShareGallery) 1 else 0)
            dest.writeInt(if (this.allowShareImages) 1 else 0)
            dest.writeInt(if (this.isUserOnly) 1 else 0)
            dest.writeInt(if (this.needVerify) 1 else 0)
            // The list is written last, so the constructor reads it last with the matching
            // readList call.
            dest.writeList(this.userList)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<GalleryData> = object : Parcelable.Creator<GalleryData> {
                // Delegates to the Parcel constructor, so the read order lives in one place.
                override fun createFromParcel(source: Parcel): GalleryData {
                    return GalleryData(source)
                }

                // Returns an array of the requested size with every slot null, for the framework
                // to fill.
                override fun newArray(size: Int): Array<GalleryData?> {
                    return arrayOfNulls(size)
                }
            }
        }
}
