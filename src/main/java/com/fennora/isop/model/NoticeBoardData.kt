/*
 * One notice-board entry with an optional message, GradientData and link, all parcelable.
 */
package com.fennora.isop.model

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class NoticeBoardData(val message:String?,
                           val gradient:GradientData?,
                           val link:String?):Parcelable
