/*
 * Holds one page of e-library video items parsed by Gson, with the JSON "data" array mapped to
 * items, and carries it between Android components through Parcel. The Parcel constructor reads
 * fields in exactly the order writeToParcel writes them: the errors flag as an int, the item
 * count, each item, then links and meta. Changing the order on one side without the other misreads
 * every later field.
 */
package com.fennora.isop.elibrary.model

import android.os.Parcel
import android.os.Parcelable

import com.fennora.isop.optimization.questionlist.model.Links
import com.fennora.isop.optimization.questionlist.model.Meta

import com.google.gson.annotations.SerializedName

data class ELibrary(
    val errors: Boolean,
    @SerializedName("data")
    val items: ArrayList<ELibraryYoutubeItem>,
    val links: Links,
    val meta: Meta
) : Parcelable {
    constructor(source: Parcel) : this(
        0 != source.readInt(),
        source.readInt().run {
            ArrayList<ELibraryYoutubeItem>(this).apply {
                repeat(this@run) {
                    add(ELibraryYoutubeItem.CREATOR.createFromParcel(source))
                }
            }
        },
        Links.CREATOR.createFromParcel(source),
        Meta.CREATOR.createFromParcel(source)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt((if (errors) 1 else 0))
        dest.writeInt(items.size)
        items.forEach { it.writeToParcel(dest, 0) }
        links.writeToParcel(dest, 0)
        meta.writeToParcel(dest, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ELibrary> = object : Parcelable.Creator<ELibrary> {
            override fun createFromParcel(source: Parcel): ELibrary = ELibrary(source)
            override fun newArray(size: Int): Array<ELibrary?> = arrayOfNulls(size)
        }
    }
}
