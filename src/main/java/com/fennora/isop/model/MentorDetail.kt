package com.fennora.isop.model

import android.annotation.SuppressLint
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Lint misses the CREATOR that Parcelize generates. Every field has a default, so JSON keys that
 * are absent keep their defaults.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class MentorDetail(
        @SerializedName("description")
        var description: String = "",
        @SerializedName("designation")
        var designation: String = "",
        @SerializedName("link")
        var link: String? = "",
        @SerializedName("title")
        var title: String = "") : Parcelable
