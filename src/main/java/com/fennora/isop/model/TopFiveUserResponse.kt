/*
 * Wraps a nullable UserData list and flag; the flag's JSON key is error, not errors.
 */
package com.fennora.isop.model

import android.os.Parcelable

import com.fennora.isop.fragment.signinsignup.model.UserData

import java.util.ArrayList

import kotlinx.android.parcel.Parcelize

@Parcelize
data class TopFiveUserResponse(val error:Boolean?,
                               val data : ArrayList<UserData>?):Parcelable
