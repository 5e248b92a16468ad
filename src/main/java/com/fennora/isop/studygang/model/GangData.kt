/*
 * Describes one gang record. Gson fills it from JSON using the @SerializedName keys. It also
 * travels between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must handle the fields in exactly the same order: seven strings, then four optional ints, then
 * an optional GangAdmin, then four strings.
 */
package com.fennora.isop.studygang.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Besides the gang's own fields, one record can also hold the requested member's id, name and
 * image. Every property is nullable, so both JSON and parcel data may leave any of them null.
 */
data class GangData(
    @SerializedName("gang_id")
    val gangId: String?,

    @SerializedName("gang_name")
    val gangName: String?,

    @SerializedName("created_date")
    val gangCreatedDate: String? = "",

    @SerializedName("gang_points")
    val gangPoints: String? = "",

    @SerializedName("description")
    val gangDescription: String? = "",

    @SerializedName("logo")
    val gangLogo: String? = "",

    @SerializedName("banner")
    val gangBanner: String? = "",

    @SerializedName("subscribed")
    var joinStatus: Int? = 0,

    @SerializedName("subscriptions")
    val totalGangMember: Int? = 0,

    @SerializedName("posts")
    val totalGangPost: Int?= 0,

    @SerializedName("requests_count")
    val requestCount: Int?= 0,

    @SerializedName("admin")
    val gangAdmin: GangAdmin?,

    @SerializedName("member_id")
    val requestedMemberId: String? = "",

    @SerializedName("first_name")
    val requestedMemberFName: String? = "",

    @SerializedName("last_name")
    val requestedMemberLName: String? = "",

    @SerializedName("profile_image")
    val requestedMemberProfileImage: String? = ""
):
Parcelable {
/**
 * Android looks up a static field named CREATOR to rebuild parceled objects, so this companion
 * keeps that exact name.
 */
companion object CREATOR : Parcelable.Creator<GangData> {
    override fun createFromParcel(parcel: Parcel): GangData {
        return GangData(parcel)
    }

    override fun newArray(size: Int): Array<GangData?> {
        return arrayOfNulls(size)
    }
}

/**
 * Kotlin evaluates these arguments left to right, so they consume the parcel in the order
 * writeToParcel wrote it. Each optional int reads its flag first and reads a value only when the
 * flag is nonzero. For example, written [1, 5] gives 5, while written [0] gives null and the next
 * read moves straight on.
 */
constructor(parcel: Parcel) : this(
    parcel.readString(),
    parcel.readString(),
    parcel.readString(),
    parcel.readString(),
    parcel.readString(),
    parcel.readString(),
    parcel.readString(),
    if(parcel.readInt() != 0) parcel.readInt() else null,
    if(parcel.readInt() != 0) parcel.readInt() else null,
    if(parcel.readInt() != 0) parcel.readInt() else null,
    if(parcel.readInt() != 0) parcel.readInt() else null,
    if(parcel.readInt() != 0) GangAdmin.createFromParcel(parcel) else null,
    parcel.readString(),
    parcel.readString(),
    parcel.readString(),
    parcel.readString()
)

/**
 * Zero means the parcel carries no file descriptors.
 */
override fun describeContents(): Int {
    return 0
}

override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(gangId)
    dest.writeString(gangName)
    dest.writeString(gangCreatedDate)
    dest.writeString(gangPoints)
    dest.writeString(gangDescription)
    dest.writeString(gangLogo)
    dest.writeString(gangBanner)
    // nullable values are preceded by a presence flag (1 = present, 0 = null)
    if(joinStatus != null) {
        dest.writeInt(1)
        // joinStatus is a var, so Kotlin cannot smart-cast it after the null check, and the !! is
        // needed here. The vals below need no !!.
        dest.writeInt(joinStatus!!)
    } else {
        dest.writeInt(0)
    }
    if(totalGangMember != null) {
        dest.writeInt(1)
        dest.writeInt(totalGangMember)
    } else {
        dest.writeInt(0)
    }
    if(totalGangPost != null) {
        dest.writeInt(1)
        dest.writeInt(totalGangPost)
    } else {
        dest.writeInt(0)
    }
    if(requestCount != null) {
        dest.writeInt(1)
        dest.writeInt(requestCount)
    } else {
        dest.writeInt(0)
    }
    if(gangAdmin != null) {
        dest.writeInt(1)
        // GangAdmin writes its fields inline into this same parcel. Its creator must read exactly
        // what it wrote, or the four strings after it are read from the wrong position.
        gangAdmin.writeToParcel(dest, 0)
    } else {
        dest.writeInt(0)
    }
    dest.writeString(requestedMemberId)
    dest.writeString(requestedMemberFName)
    dest.writeString(requestedMemberLName)
    dest.writeString(requestedMemberProfileImage)
}

}
