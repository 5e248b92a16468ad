package com.fennora.isop.helper.eventbus

import com.squareup.otto.Bus

/**
 * The one Otto bus of the app, shared by every screen that posts or subscribes.
 */
object BusProvider {
    private val bus = Bus()

    fun getInstance(): Bus = bus
}
