package com.fennora.isop.elibrary.model

import com.google.gson.annotations.SerializedName

/**
 * One e-library video, as GET elibrary/{id} answers it: the video is under "data".
 */
data class ELibraryDetail(
    val errors: Boolean,
    @SerializedName("data")
    val item: ELibraryYoutubeItem?
)
