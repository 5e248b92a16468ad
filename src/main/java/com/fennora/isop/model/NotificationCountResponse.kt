/*
 * Holds the notification count from JSON with an errors flag, parcelable between components.
 */
package com.fennora.isop.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * If notification_count is absent from the JSON, notificationCount stays 0.
 */
@Parcelize
data class NotificationCountResponse(val errors:Boolean,
                                     @SerializedName("notification_count")
                                     var notificationCount:Int = 0):Parcelable
