package com.fennora.isop.optimization.questionlist.model

/**
 * One question by id; "data" holds the question.
 */
data class QuestionDetailResponse(
    val errors: Boolean,
    val data: Questions
)
