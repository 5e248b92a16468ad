/*
 * Holds message and notification counts and parcels them as two Ints.
 */
package com.fennora.isop.model

import android.os.Parcel
import android.os.Parcelable

data class CountData(
    var messageCount : Int = 0,
    var notificationCount : Int = 0
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(messageCount)
        parcel.writeInt(notificationCount)
    }

    companion object CREATOR : Parcelable.Creator<CountData> {
        override fun createFromParcel(parcel: Parcel): CountData {
            // Reads back in write order, messageCount first and then notificationCount; swapping
            // either side would exchange the two counts.
            return CountData(
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<CountData?> {
            return arrayOfNulls(size)
        }
    }
}
