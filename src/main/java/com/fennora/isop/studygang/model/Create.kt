/*
 * Holds a reply's error flag and message, made parcelable by @Parcelize.
 */
package com.fennora.isop.studygang.model

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Create(
    val errors: Boolean,
    val message: String
) : Parcelable
