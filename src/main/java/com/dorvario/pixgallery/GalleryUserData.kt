/*
 * Holds one gallery user's account, address and event details and lets Android pass them between
 * components as a Parcel. writeToParcel writes fifteen values in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in exactly that order. Any field that is
 * added, removed or reordered must therefore change both lists together. Strings that come back
 * from the parcel as null become empty strings.
 */
package com.dorvario.pixgallery

import android.os.Parcel
import android.os.Parcelable
import com.dorvario.core.utils.KParcelable

data class GalleryUserData(
        var userId: Long = 0,
        var email: String = "",
        var userName: String = "",
        var icon: String = "",
        var token: String = "",
        var firstName: String = "",
        var lastName: String = "",
        var street: String = "",
        var number: String = "",
        var zipcode: String = "",
        var city: String = "",
        var gender: String = "m",
        var role: Int = 0,
        var eventId: Long = 0,
        var eventToken: String = ""
) : KParcelable {

    // Fields are read in the same order writeToParcel writes them
    constructor(parcel: Parcel) : this() {
        userId = parcel.readLong()
        email = parcel.readString() ?: ""
        userName = parcel.readString() ?: ""
        icon = parcel.readString() ?: ""
        token = parcel.readString() ?: ""
        firstName = parcel.readString() ?: ""
        lastName = parcel.readString() ?: ""
        street = parcel.readString() ?: ""
        number = parcel.readString() ?: ""
        zipcode = parcel.readString() ?: ""
        city = parcel.readString() ?: ""
        // A null gender becomes an empty string here, not the "m" that the primary constructor
        // uses as its default.
        gender = parcel.readString() ?: ""
        // role and eventId are read with readInt and readLong to match writeInt and writeLong,
        // because a type mismatch would shift every later read.
        role = parcel.readInt()
        eventId = parcel.readLong()
        eventToken = parcel.readString() ?: ""
    }

    /**
     * Each value is written with its own typed call, and the Parcel constructor depends on the
     * order used here.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(userId)
        dest.writeString(email)
        dest.writeString(userName)
        dest.writeString(icon)
        dest.writeString(token)
        dest.writeString(firstName)
        dest.writeString(lastName)
        dest.writeString(street)
        dest.writeString(number)
        dest.writeString(zipcode)
        dest.writeString(city)
        dest.writeString(gender)
        dest.writeInt(role)
        dest.writeLong(eventId)
        dest.writeString(eventToken)
    }

    /**
     * Builds a short summary in which userId, role and eventId always appear, while userName,
     * email, token and eventToken appear only when non-empty. The name, address, icon and gender
     * fields never appear. For example, userId 5, role 1 and eventId 9 with all strings empty give
     * "GalleryUserData [userId=5, role=1, eventId=9]".
     */
    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("GalleryUserData [")
        builder.append("userId=${userId}, ")
        if (userName.isNotEmpty()) {
            builder.append("userName=${userName}, ")
        }
        builder.append("role=${role}, ")
        builder.append("eventId=${eventId}")
        // These optional parts begin with ", " because eventId is appended without a trailing
        // separator.
        if (email.isNotEmpty()) {
            builder.append(", email=${email}")
        }
        if (token.isNotEmpty()) {
            builder.append(", token=$token")
        }
        if (eventToken.isNotEmpty()) {
            builder.append(", eventToken=${eventToken}")
        }
        builder.append("]")
        return builder.toString()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GalleryUserData> = object : Parcelable.Creator<GalleryUserData> {
            override fun createFromParcel(source: Parcel): GalleryUserData = GalleryUserData(source)

            // Returns an array of nulls for the framework to fill in.
            override fun newArray(size: Int): Array<GalleryUserData?> = arrayOfNulls(size)
        }
    }
}
