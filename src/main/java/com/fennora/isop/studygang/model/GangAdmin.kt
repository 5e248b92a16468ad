package com.fennora.isop.studygang.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so callers must handle a missing id, name or profile image. GangData
 * reads it inline from its own parcel through the companion creator.
 */
data class GangAdmin(
    @SerializedName("member_id") val gangAdminId: String?,
    @SerializedName("first_name") val gangAdminFirstName: String?,
    @SerializedName("last_name") val gangAdminLastName: String?,
    @SerializedName("profile_image") val gangAdminProfile: String?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(gangAdminId)
        parcel.writeString(gangAdminFirstName)
        parcel.writeString(gangAdminLastName)
        parcel.writeString(gangAdminProfile)
    }

    companion object CREATOR : Parcelable.Creator<GangAdmin> {
        override fun createFromParcel(parcel: Parcel) =
            GangAdmin(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<GangAdmin?> = arrayOfNulls(size)
    }
}
