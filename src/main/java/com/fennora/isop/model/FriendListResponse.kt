/*
 * Holds one page of a paginated friend list. Gson fills it from JSON by the SerializedName keys,
 * and Parcelable lets it be passed through a Parcel. writeToParcel and CREATOR.createFromParcel
 * must touch the fields in exactly the same order and types, because a Parcel is read back
 * positionally with no field names. The friend entries are written as a count followed by each
 * entry's fields inline, and the nested FriendListData follows the same order-matched pattern.
 */
package com.fennora.isop.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

@SuppressLint("ParcelCreator")
data class FriendListResponse(
    @SerializedName("current_page")
    var currentPage: Int = 0,
    @SerializedName("data")
    var `data`: MutableList<FriendListData>,
    @SerializedName("first_page_url")
    var firstPageUrl: String = "",
    @SerializedName("from")
    var from: Int = 0,
    @SerializedName("last_page")
    var lastPage: Int = 0,
    @SerializedName("last_page_url")
    var lastPageUrl: String = "",
    @SerializedName("next_page_url")
    var nextPageUrl: String? = null,
    @SerializedName("path")
    var path: String = "",
    @SerializedName("per_page")
    var perPage: Int = 0,
    @SerializedName("prev_page_url")
    var prevPageUrl: String? = null,
    @SerializedName("to")
    var to: Int = 0,
    @SerializedName("total")
    var total: Int = 0
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(currentPage)
        // The size goes first so the reader knows how many entries follow; for example, three
        // friends write 3 and then three blocks of nine values each.
        parcel.writeInt(data.size)
        for (member in data) {
            // Entries are written without a class header, so the reader must call
            // FriendListData.createFromParcel directly rather than a generic readParcelable.
            member.writeToParcel(parcel, 0)
        }
        parcel.writeString(firstPageUrl)
        parcel.writeInt(from)
        parcel.writeInt(lastPage)
        parcel.writeString(lastPageUrl)
        parcel.writeString(nextPageUrl)
        parcel.writeString(path)
        parcel.writeInt(perPage)
        parcel.writeString(prevPageUrl)
        parcel.writeInt(to)
        parcel.writeInt(total)
    }

    companion object CREATOR : Parcelable.Creator<FriendListResponse> {
        override fun createFromParcel(parcel: Parcel): FriendListResponse {
            return FriendListResponse(
                currentPage = parcel.readInt(),
                data = MutableList(parcel.readInt()) { FriendListData.createFromParcel(parcel) },
                firstPageUrl = parcel.readString()!!,
                from = parcel.readInt(),
                lastPage = parcel.readInt(),
                lastPageUrl = parcel.readString()!!,
                nextPageUrl = parcel.readString(),
                path = parcel.readString()!!,
                perPage = parcel.readInt(),
                prevPageUrl = parcel.readString(),
                to = parcel.readInt(),
                total = parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<FriendListResponse?> {
            return arrayOfNulls(size)
        }
    }

    @SuppressLint("ParcelCreator")
    data class FriendListData(
        @SerializedName("first_name")
        var firstName: String = "",
        @SerializedName("is_mentor")
        var isMentor: Boolean = false,
        @SerializedName("last_name")
        var lastName: String = "",
        @SerializedName("member_id")
        var memberId: Int = 0,
        @SerializedName("nickname")
        var nickname: String = "",
        @SerializedName("points")
        var points: Int = 0,
        @SerializedName("premium")
        var premium: Boolean = false,
        @SerializedName("profile_image")
        var profileImage: String = "",
        @SerializedName("username")
        var username: String = ""
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(firstName)
            // Booleans are stored as the int 1 or 0, and the reader treats any non-zero value as
            // true.
            parcel.writeInt(if (isMentor) 1 else 0)
            parcel.writeString(lastName)
            parcel.writeInt(memberId)
            parcel.writeString(nickname)
            parcel.writeInt(points)
            parcel.writeInt(if (premium) 1 else 0)
            parcel.writeString(profileImage)
            parcel.writeString(username)
        }

        companion object CREATOR : Parcelable.Creator<FriendListData> {
            override fun createFromParcel(parcel: Parcel): FriendListData {
                // Reads in the same order the entry's writeToParcel wrote, so any added field must
                // be inserted at the same position in both methods.
                return FriendListData(
                    firstName = parcel.readString()!!,
                    isMentor = parcel.readInt() != 0,
                    lastName = parcel.readString()!!,
                    memberId = parcel.readInt(),
                    nickname = parcel.readString()!!,
                    points = parcel.readInt(),
                    premium = parcel.readInt() != 0,
                    profileImage = parcel.readString()!!,
                    username = parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<FriendListData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
