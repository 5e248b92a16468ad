package com.fennora.isop.optimization.questionlist.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The paginator's counts of a page: the last page number and the total of items.
 */
data class Meta(
    val last_page: Int,
    val total: Int
) : Parcelable {
    constructor(source: Parcel) : this(source.readInt(), source.readInt())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(last_page)
        dest.writeInt(total)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Meta> = object : Parcelable.Creator<Meta> {
            override fun createFromParcel(source: Parcel): Meta = Meta(source)
            override fun newArray(size: Int): Array<Meta?> = arrayOfNulls(size)
        }
    }
}
