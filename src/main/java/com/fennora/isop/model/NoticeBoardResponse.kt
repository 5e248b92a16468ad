/*
 * Wraps a list of NoticeBoardData entries with an error flag; either may be null.
 */
package com.fennora.isop.model

import android.os.Parcelable

import java.util.ArrayList

import kotlinx.android.parcel.Parcelize

@Parcelize
data class NoticeBoardResponse(val errors:Boolean?,
                               val data : ArrayList<NoticeBoardData>?):Parcelable
