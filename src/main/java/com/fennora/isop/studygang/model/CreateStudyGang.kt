/*
 * Holds a reply's status string and message, made parcelable by @Parcelize.
 */
package com.fennora.isop.studygang.model

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class CreateStudyGang(
    val status: String,
    val message: String
) : Parcelable
