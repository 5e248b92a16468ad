package com.fennora.isop.model

import androidx.annotation.DrawableRes

/**
 * One dashboard tile: its label and icon. The tile's index in the list is the id reported to
 * DashBoardIconClickListener.
 */
data class FeatureModel(
    val title: String,
    @DrawableRes val image: Int
)
