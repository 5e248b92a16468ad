/*
 * Holds a gradient's optional angle and its optional start and end strings, and parcels them. A
 * nullable Int cannot be written directly with writeInt, so the writer emits a presence flag first
 * and the reader uses it to decide whether an angle value follows.
 */
package com.fennora.isop.model

import android.os.Parcel
import android.os.Parcelable

data class GradientData(
    val angle: Int?,
    val start: String?,
    val end: String?
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading flag marks whether the angle is present
        if (angle != null) {
            parcel.writeInt(1)
            // For example, angle 45 writes 1 then 45, while a null angle writes only 0.
            parcel.writeInt(angle)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(start)
        parcel.writeString(end)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GradientData> {
        override fun createFromParcel(parcel: Parcel): GradientData {
            return GradientData(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<GradientData?> {
            return arrayOfNulls(size)
        }
    }
}
