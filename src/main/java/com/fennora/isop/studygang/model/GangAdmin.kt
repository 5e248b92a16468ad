package com.fennora.isop.studygang.model

import android.os.Parcelable

import j.c.c.v.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Every field is nullable, so callers must handle a missing id, name or profile image.
 */
@Parcelize
data class GangAdmin(
    @SerializedName("member_id") val gangAdminId: String?,
    @SerializedName("first_name") val gangAdminFirstName: String?,
    @SerializedName("last_name") val gangAdminLastName: String?,
    @SerializedName("profile_image") val gangAdminProfile: String?
) : Parcelable
