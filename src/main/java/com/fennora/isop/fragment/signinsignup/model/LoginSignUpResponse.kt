/*
 * Wraps the error flag and token data of a login or sign-up reply so that both can be parcelled as
 * one unit.
 */
package com.fennora.isop.fragment.signinsignup.model

import android.os.Parcel
import android.os.Parcelable

data class LoginSignUpResponse (
    val errors: Boolean,
	val data : Data
) : Parcelable{
    companion object CREATOR : Parcelable.Creator<LoginSignUpResponse> {
        override fun createFromParcel(parcel: Parcel): LoginSignUpResponse {
            // The boolean travels as an int, where nonzero means true. The Data fields follow
            // directly with no presence flag, since data is non-null.
            return LoginSignUpResponse(parcel.readInt() != 0,Data.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<LoginSignUpResponse?> {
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
