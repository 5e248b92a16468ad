/*
 * Holds a response made of an errors flag and a message. It is parceled as an int of 1 or 0
 * followed by the message string.
 */
package com.fennora.isop.studygang.model

import android.os.Parcel
import android.os.Parcelable

data class Join(
    val errors: Boolean,
    val message: String
): Parcelable {
    companion object CREATOR : Parcelable.Creator<Join> {
        override fun createFromParcel(parcel: Parcel): Join {
            return Join(parcel)
        }

        override fun newArray(size: Int): Array<Join?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The !! throws if the parcel holds a null string where the message should be.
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
