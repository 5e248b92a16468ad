package com.fennora.isop.optimization.questionlist.model

/**
 * The server's plain answer to a change: an error flag and a message.
 */
data class GeneralResponse(
    val errors: Boolean,
    val message: String?
)
