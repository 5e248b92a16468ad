package com.fennora.isop.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so JSON keys that are absent keep their defaults. CCData reads it
 * inline from its own parcel through the companion creator.
 */
data class MentorDetail(
        @SerializedName("description")
        var description: String = "",
        @SerializedName("designation")
        var designation: String = "",
        @SerializedName("link")
        var link: String? = "",
        @SerializedName("title")
        var title: String = "") : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(description)
        parcel.writeString(designation)
        parcel.writeString(link)
        parcel.writeString(title)
    }

    companion object CREATOR : Parcelable.Creator<MentorDetail> {
        override fun createFromParcel(parcel: Parcel) =
            MentorDetail(parcel.readString()!!, parcel.readString()!!, parcel.readString(), parcel.readString()!!)

        override fun newArray(size: Int): Array<MentorDetail?> = arrayOfNulls(size)
    }
}
