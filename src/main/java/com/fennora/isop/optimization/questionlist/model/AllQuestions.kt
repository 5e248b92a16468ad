package com.fennora.isop.optimization.questionlist.model

import com.google.gson.annotations.SerializedName

/**
 * One page of questions, answers, replies, chats or notifications. The "data" array maps to a
 * mutable questions list, so later pages can be appended to it.
 */
data class AllQuestions(
    val errors: Boolean,
    @SerializedName("data")
    val questions: ArrayList<Questions>,
    val links: Links?,
    val meta: Meta?
)
