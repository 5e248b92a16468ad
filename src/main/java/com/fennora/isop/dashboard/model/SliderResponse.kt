/*
 * Holds the error flag and the slide list parsed from a slider response.
 */
package com.fennora.isop.dashboard.model

data class SliderResponse(
    val errors: Boolean,
    val data: ArrayList<SliderModel>
)
