/*
 * Gives Parcelable a default describeContents of zero, so implementers only write writeToParcel.
 */
package com.dorvario.core.utils

import android.os.Parcel
import android.os.Parcelable

interface KParcelable : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int)
}
