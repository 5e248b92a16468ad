/*
 * Holds the token set and message of a sign-in or sign-up reply, mapped from JSON keys by Gson and
 * passed between Android components as a Parcelable. A parcel carries values without names, so its
 * reader and writer must keep one field order.
 */
package com.fennora.isop.fragment.signinsignup.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Data (

	@SerializedName("access_token") val accessToken : String,
	@SerializedName("refresh_token") val refreshToken : String,
	@SerializedName("token_type") val tokenType : String,
	@SerializedName("expires_at") val expiresAt : String,
	@SerializedName("message") val message : String
):Parcelable{
	companion object CREATOR : Parcelable.Creator<Data> {
		override fun createFromParcel(parcel: Parcel): Data {
			// Reads the five strings in the order writeToParcel writes them: access token, refresh
			// token, type, expiry, then message.
			return Data(
				parcel.readString(),
				parcel.readString(),
				parcel.readString(),
				parcel.readString(),
				parcel.readString()
			)
		}

		override fun newArray(size: Int): Array<Data?> {
			return arrayOfNulls(size)
		}
	}

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(accessToken)
		parcel.writeString(refreshToken)
		parcel.writeString(tokenType)
		parcel.writeString(expiresAt)
		parcel.writeString(message)
	}
}
