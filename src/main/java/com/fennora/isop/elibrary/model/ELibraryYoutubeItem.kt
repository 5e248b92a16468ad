/*
 * Represents one video entry of the e-library list, filled by Gson from the mapped JSON keys and
 * carried through Parcel. The Parcel constructor mirrors writeToParcel field by field. Only
 * videoID may be null among the strings; the others are asserted with !! on read, so a null
 * written for them fails on restore. The likes count and liked flag are mutable vars.
 */
package com.fennora.isop.elibrary.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ELibraryYoutubeItem(
    val id: String,
    @SerializedName("video_id")
    val videoID: String?,
    val title: String,
    val description: String,
    val thumbnail: String,
    @SerializedName("created_at")
    val createdDate: String,
    @SerializedName("commentsCount")
    val videoCommentCount: Int? = 0,
    @SerializedName("likesCount")
    var videoLikesCount: Int? = 0,
    @SerializedName("liked")
    var isLiked: Boolean
) : Parcelable {
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString(),
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readInt().run { if (this != 0) source.readInt() else null },
        source.readInt().run { if (this != 0) source.readInt() else null },
        0 != source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(id)
            writeString(videoID)
            writeString(title)
            writeString(description)
            writeString(thumbnail)
            writeString(createdDate)
        }
        // Each nullable count is preceded by a presence flag
        if (videoCommentCount != null) {
            dest.writeInt(1)
            dest.writeInt(videoCommentCount)
        } else dest.writeInt(0)
        if (videoLikesCount != null) {
            dest.writeInt(1)
            // The !! is required because videoLikesCount is a var, so Kotlin does not smart-cast
            // it after the null check, unlike the val comment count.
            dest.writeInt(videoLikesCount!!)
        } else dest.writeInt(0)

        dest.writeInt((if (isLiked) 1 else 0))
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ELibraryYoutubeItem> = object : Parcelable.Creator<ELibraryYoutubeItem> {
            override fun createFromParcel(source: Parcel): ELibraryYoutubeItem = ELibraryYoutubeItem(source)
            override fun newArray(size: Int): Array<ELibraryYoutubeItem?> = arrayOfNulls(size)
        }
    }
}
