/*
 * Holds a single mutable Boolean, compared and copied by value as data.
 */
package com.fennora.isop.helper.eventbus

data class RefreshGangQuestionEvent(
    var boolean : Boolean
)
