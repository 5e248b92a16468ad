/*
 * Holds a Boolean error flag and a message, both read-only once built.
 */
package com.fennora.isop.model

data class ErrorResponse(
    val errors : Boolean,
    val message : String
)
