/*
 * Pairs a read-only Int position with a deletion flag defaulting to false.
 */
package com.fennora.isop.helper.eventbus

data class SwitchTabAfterQuestionPost(
    val position : Int,
    var isDeleteQuestion : Boolean = false
)
