/*
 * Carries a status, a message and the signed-in user's data, with the user object read from the
 * "user_data" JSON key.
 */
package com.fennora.isop.fragment.signinsignup.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SignedInUser (
    val status: String,
    val message: String,
    @SerializedName("user_data") val userData: UserData
):Parcelable {
    companion object CREATOR : Parcelable.Creator<SignedInUser> {
        override fun createFromParcel(parcel: Parcel): SignedInUser {
            // Reads status and message first, then lets UserData read its own fields from the same
            // position, mirroring the write order.
            return SignedInUser(parcel.readString(),parcel.readString(),UserData.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<SignedInUser?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
       parcel.writeString(status)
        parcel.writeString(message)
        userData.writeToParcel(parcel, 0)
    }
}
