/*
 * Wraps a response made of an errors flag and an optional GangData under the "data" key, and
 * parcels them in that order. The nested gang record is written inline after a presence flag.
 */
package com.fennora.isop.studygang.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GangDetail(
    val errors: Boolean,

    @SerializedName("data")
    val gangData: GangData?
): Parcelable {
    companion object CREATOR : Parcelable.Creator<GangDetail> {
        override fun createFromParcel(parcel: Parcel): GangDetail? {
            return GangDetail(parcel)
        }

        override fun newArray(size: Int): Array<GangDetail?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The errors flag comes back from an int where nonzero means true. GangData is rebuilt only
     * when its presence flag is nonzero.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        if(parcel.readInt() != 0) GangData.createFromParcel(parcel) else null
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if(errors) 1 else 0)
        if(gangData != null) {
            dest.writeInt(1)
            gangData.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }
}
