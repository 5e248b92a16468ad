package com.fennora.isop.model

import java.util.Objects

/**
 * Like ErrorResponse, but errors is typed java.util.Objects, not Boolean.
 */
data class ErrorResponseForPost(
    val errors : Objects,
    val message : String
)
