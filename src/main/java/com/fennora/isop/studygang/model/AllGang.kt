/*
 * Models one decoded page of gangs, with its paging links and meta, which can be passed in a
 * Bundle.
 */
package com.fennora.isop.studygang.model

import android.os.Parcelable

import com.fennora.isop.optimization.questionlist.model.Links
import com.fennora.isop.optimization.questionlist.model.Meta

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class AllGang(
    val errors: Boolean,
    @SerializedName("data")
    val gangList: ArrayList<GangData>,
    val links: Links,
    val meta: Meta
) : Parcelable
