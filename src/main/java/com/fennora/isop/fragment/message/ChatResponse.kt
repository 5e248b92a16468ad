/*
 * Paged chat response parsed by Gson: the JSON "data" array fills chatData beside links and meta,
 * and Parcelize makes it Parcelable.
 */
package com.fennora.isop.fragment.message

import android.os.Parcelable

import com.fennora.isop.optimization.questionlist.model.Links
import com.fennora.isop.optimization.questionlist.model.Meta

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class ChatResponse(

        val errors: Boolean,

        @field:SerializedName("data")
        val chatData: ArrayList<ChatData>,

        val links: Links,

        val meta: Meta
) : Parcelable
