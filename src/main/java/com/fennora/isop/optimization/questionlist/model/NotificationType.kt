package com.fennora.isop.optimization.questionlist.model

import android.os.Parcel
import android.os.Parcelable

/**
 * What a notification points at: the kind of screen ("gang", "question", "gang_question",
 * "accept", "request", "elibrary") and the id to open it with.
 */
data class NotificationType(
    val id: String?,
    val type: String?
) : Parcelable {
    constructor(source: Parcel) : this(source.readString(), source.readString())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(type)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NotificationType> = object : Parcelable.Creator<NotificationType> {
            override fun createFromParcel(source: Parcel): NotificationType = NotificationType(source)
            override fun newArray(size: Int): Array<NotificationType?> = arrayOfNulls(size)
        }
    }
}
