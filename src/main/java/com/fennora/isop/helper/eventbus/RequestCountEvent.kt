/*
 * Holds one mutable Int count, compared and copied by value as data.
 */
package com.fennora.isop.helper.eventbus

data class RequestCountEvent(
    var requestCount : Int
)
