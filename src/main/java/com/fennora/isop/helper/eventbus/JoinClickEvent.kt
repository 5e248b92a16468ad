/*
 * Carries one mutable Int position as a value-compared data holder.
 */
package com.fennora.isop.helper.eventbus

data class JoinClickEvent(
    var position: Int
)
