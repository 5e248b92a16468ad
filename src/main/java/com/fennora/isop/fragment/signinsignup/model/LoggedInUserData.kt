/*
 * Pairs token data with the user profile, either of which may be null, and nests both in one
 * parcel through their own parcel code.
 */
package com.fennora.isop.fragment.signinsignup.model

import android.os.Parcel
import android.os.Parcelable

data class LoggedInUserData(var tokenData: Data? = null, var userData: UserData? = null) : Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LoggedInUserData> {
        override fun createFromParcel(parcel: Parcel): LoggedInUserData {
            // Arguments are evaluated left to right, so the token flag and the Data fields are
            // read before the user flag. An object holding only userData parcels as 0, then 1,
            // then the UserData fields.
            return LoggedInUserData(parcel.readInt().takeIf { it != 0 }?.run { Data.CREATOR.createFromParcel(parcel) },
                    parcel.readInt().takeIf { it != 0 }?.run { UserData.CREATOR.createFromParcel(parcel)})
        }

        override fun newArray(size: Int): Array<LoggedInUserData?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nullable member is preceded by a presence flag (1/0)
        parcel.writeInt(tokenData?.let { 1 } ?: 0)
        tokenData?.run {
            writeToParcel(parcel, 0)
        }
        parcel.writeInt(userData?.let { 1 } ?: 0)
        userData?.run {
            writeToParcel(parcel, 0)
        }
    }
}
