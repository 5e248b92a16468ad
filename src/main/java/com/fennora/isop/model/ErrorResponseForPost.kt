package com.fennora.isop.model

/**
 * Like ErrorResponse, but errors may be any JSON value (a flag or the fields that failed), not
 * only a Boolean.
 */
data class ErrorResponseForPost(
    val errors : Any?,
    val message : String
)
