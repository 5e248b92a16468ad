/*
 * Holds a member profile that Gson fills from the JSON keys named in each SerializedName, and
 * flattens it into an Android Parcel so it can be passed between components. writeToParcel writes
 * the fields one after another in declaration order, and createFromParcel reads them back in
 * exactly that order. The stream has no field tags, so adding, removing or reordering a
 * constructor parameter needs the same change in both methods. Strings go through writeString and
 * readString, which carry null. The two Int fields are written raw, and each of the four nullable
 * Booleans is written as a flag followed by a value.
 */
package com.fennora.isop.fragment.signinsignup.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every property is a var with a default, so Kotlin code can build an empty instance with
 * UserData() and fill it later. Some JSON keys differ from the property names; for example,
 * councellor maps to counselor.
 */
data class UserData(
    @SerializedName("member_id") var memberId: String? = "",
    @SerializedName("first_name") var firstName: String? = "",
    @SerializedName("last_name") var lastName: String? = "",
    @SerializedName("username") var userName: String? = "",
    @SerializedName("nickname") var nickname: String? = "",
    @SerializedName("email") var email: String? = "",
    @SerializedName("school") var school: String? = "",
    @SerializedName("address") var address: String? = "",
    @SerializedName("grade") var grade: String? = "",
    @SerializedName("faculty") var faculty: String? = "",
    @SerializedName("reg_date") var regDate: String? = "",
    @SerializedName("points") var points: Int = 0,
    @SerializedName("status") var status: String? = "",
    @SerializedName("profile_image") var profileImage: String? = "",
    @SerializedName("councellor") var counselor: Boolean? = false,
    @SerializedName("friend_status") var friendStatus: String? = "",
    @SerializedName("email_verified_at") var emailVerifiedAt: Boolean? = false,
    @SerializedName("premium") var premium: Boolean? = false,
    @SerializedName("is_mentor") var isMentor: Boolean? = false,
    @SerializedName("about_yourself") var aboutYourSelf: String? = "",
    @SerializedName("qualification") var qualification: String? = "",
    @SerializedName("posts") var posts: String? = "",
    @SerializedName("friends") var friends: String? = "",
    @SerializedName("star") var star: Int = 0,
    @SerializedName("notifications") var notifications: String? = "",
    @SerializedName("messages") var messages: String? = "",
    @SerializedName("rank") var rank: String? = ""
): Parcelable {
    // The companion is named CREATOR because that is the static field name Android's Parcelable
    // mechanism looks up to rebuild instances.
    companion object CREATOR : Parcelable.Creator<UserData> {
        override fun createFromParcel(parcel: Parcel): UserData {
            // Arguments are positional, so each read must line up with the matching write. For a
            // nullable Boolean, the first readInt is the presence flag, and let reads a second int
            // only when that flag is non-zero. For example, 1,0 gives false, 1,1 gives true, and a
            // lone 0 gives null without consuming another int.
            return UserData(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
                parcel.readString(),
                parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
                parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
                parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Returns a null-filled array of the requested size for Parcel to use when unmarshalling
         * arrays of this type.
         */
        override fun newArray(size: Int): Array<UserData?> {
            return arrayOfNulls(size)
        }
    }

    // Returns 0 because no file descriptors are written into the parcel.
    override fun describeContents(): Int {
        return 0
    }

    // flags is ignored here. UserResponse calls this method directly with 0 to embed a profile in
    // its own parcel.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(memberId)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(userName)
        parcel.writeString(nickname)
        parcel.writeString(email)
        parcel.writeString(school)
        parcel.writeString(address)
        parcel.writeString(grade)
        parcel.writeString(faculty)
        parcel.writeString(regDate)
        // points and star are non-null Int values, so they carry no presence flag and are read
        // back with a plain readInt.
        parcel.writeInt(points)
        parcel.writeString(status)
        parcel.writeString(profileImage)
        // Nullable booleans: a presence flag, then the value if present
        counselor?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        // friendStatus sits between the counselor and emailVerifiedAt flag pairs, and the read
        // side keeps the same position.
        parcel.writeString(friendStatus)
        emailVerifiedAt?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        premium?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        isMentor?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(aboutYourSelf)
        parcel.writeString(qualification)
        parcel.writeString(posts)
        parcel.writeString(friends)
        parcel.writeInt(star)
        parcel.writeString(notifications)
        parcel.writeString(messages)
        parcel.writeString(rank)
    }
}
