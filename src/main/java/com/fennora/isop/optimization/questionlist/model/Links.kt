package com.fennora.isop.optimization.questionlist.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The paginator's links of a page. Nothing reads them, so nothing of them is kept or parcelled.
 */
class Links() : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Links> = object : Parcelable.Creator<Links> {
            override fun createFromParcel(source: Parcel): Links = Links()
            override fun newArray(size: Int): Array<Links?> = arrayOfNulls(size)
        }
    }
}
