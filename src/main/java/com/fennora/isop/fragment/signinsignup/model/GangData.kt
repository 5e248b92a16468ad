/*
 * Describes one gang with its id, its name and an optional subscription value, parcelled field by
 * field in a fixed order.
 */
package com.fennora.isop.fragment.signinsignup.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class GangData (
	  @SerializedName("gang_id") var gangId: String?,
	  @SerializedName("gang_name") var gangName: String?,
	   var subscribed: Int?
):Parcelable {
	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<GangData> {
		override fun createFromParcel(parcel: Parcel): GangData {
			// A zero flag yields a null subscribed and reads nothing more. Any other flag reads
			// the next int, so subscribed = 3 travels as the flag 1 followed by 3.
			return GangData(parcel.readString(),parcel.readString(),parcel.readInt().takeIf { it != 0 }?.run { parcel.readInt() })
		}

		override fun newArray(size: Int): Array<GangData?> {
			return arrayOfNulls(size)
		}
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(gangId)
		parcel.writeString(gangName)
		// Presence flag (1/0) precedes the optional value
		parcel.writeInt(subscribed?.let { 1 }  ?: 0)
		subscribed?.run {
			parcel.writeInt(this)
		}
	}
}
