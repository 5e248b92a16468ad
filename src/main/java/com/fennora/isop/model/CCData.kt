/*
 * Describes one person record that Gson fills from JSON fields and that is flattened into an
 * Android Parcel. writeToParcel and CREATOR.createFromParcel must stay in step: both walk email,
 * first name, last name, member id, the nested mentor detail, profile image and username in one
 * fixed order.
 */
package com.fennora.isop.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

@SuppressLint("ParcelCreator")
data class CCData(
    @SerializedName("email")
    var email: String = "",
    @SerializedName("first_name")
    var firstName: String = "",
    @SerializedName("last_name")
    var lastName: String = "",
    @SerializedName("member_id")
    var memberId: Int = 0,
    @SerializedName("mentor_detail")
    var mentorDetail: MentorDetail = MentorDetail(),
    @SerializedName("profile_image")
    var profileImage: String = "",
    @SerializedName("username")
    var username: String = ""
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeInt(memberId)
        // MentorDetail's fields go inline into this same parcel, so createFromParcel must read
        // them back at exactly this point.
        mentorDetail.writeToParcel(parcel, 0)
        parcel.writeString(profileImage)
        parcel.writeString(username)
    }

    companion object CREATOR : Parcelable.Creator<CCData> {
        override fun createFromParcel(parcel: Parcel): CCData {
            // Reads in the order writeToParcel wrote; each !! throws a NullPointerException if a
            // string slot comes back null.
            return CCData(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                MentorDetail.createFromParcel(parcel),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<CCData?> {
            return arrayOfNulls(size)
        }
    }
}
