/*
 * Wraps one mutable Boolean flag in a data class with value equality.
 */
package com.fennora.isop.helper.eventbus

data class RefreshGangMemberEvent(
    var boolean : Boolean
)
