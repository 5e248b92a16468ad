/*
 * Pairs an errors flag with a UserData profile and parcels both, writing the flag first as an int
 * and then the profile's fields inline.
 */
package com.fennora.isop.fragment.signinsignup.model

import android.os.Parcel
import android.os.Parcelable

data class UserResponse(
    val errors: Boolean,
    val data: UserData): Parcelable {
    companion object CREATOR : Parcelable.Creator<UserResponse> {
        override fun createFromParcel(parcel: Parcel): UserResponse {
            // Any non-zero int reads as true. createFromParcel then continues from the same parcel
            // position.
            return UserResponse(parcel.readInt() != 0, UserData.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<UserResponse?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (errors) 1 else 0)
        data.writeToParcel(parcel, 0)
    }

}
