/*
 * Holds a message count read from JSON, parcelable between Android components.
 */
package com.fennora.isop.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * If message_count is absent from the JSON, messageCount stays 0.
 */
@Parcelize
data class MessageCountResponse(val errors:Boolean,
                                @SerializedName("message_count")
                                var messageCount:Int = 0):Parcelable
