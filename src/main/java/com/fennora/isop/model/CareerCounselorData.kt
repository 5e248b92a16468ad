/*
 * Wraps a Gson-parsed list of CCData records plus an error flag, and parcels them as a
 * count-prefixed sequence followed by the flag. createFromParcel mirrors writeToParcel's order,
 * delegating each record to CCData.
 */
package com.fennora.isop.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

@SuppressLint("ParcelCreator")
data class CareerCounselorData(
    @SerializedName("data")
    var `data`: List<CCData> = listOf(),
    @SerializedName("errors")
    var errors: Boolean = false
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The size prefix tells the reader how many nested records to read before the flag.
        parcel.writeInt(`data`.size)
        `data`.forEach {
            it.writeToParcel(parcel, 0)
        }
        // The Boolean travels as an Int, 1 for true and 0 for false.
        parcel.writeInt(if (errors) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<CareerCounselorData> {
        override fun createFromParcel(parcel: Parcel): CareerCounselorData {
            var size = parcel.readInt()
            var list = ArrayList<CCData>(size)
            // Counts down from the written size: 3 reads three CCData records, and 0 reads none,
            // giving an empty list.
            while (size != 0) {
                list.add(CCData.createFromParcel(parcel))
                size--
            }

            return CareerCounselorData(
                list,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<CareerCounselorData?> {
            return arrayOfNulls(size)
        }
    }
}
