/*
 * Holds a response made of an errors flag and a message, with the same parcel layout as Join: an
 * int of 1 or 0, then the string.
 */
package com.fennora.isop.studygang.model

import android.os.Parcel
import android.os.Parcelable

data class Remove (
    val errors: Boolean,

    val message: String
): Parcelable{

    companion object CREATOR : Parcelable.Creator<Remove> {
        override fun createFromParcel(parcel: Parcel): Remove {
            return Remove(parcel)
        }

        override fun newArray(size: Int): Array<Remove?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The flag must be read before the message. A null message string in the parcel throws at the
     * !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        parcel.readString()!!
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (errors) 1 else 0)
        dest.writeString(message)
    }
}
