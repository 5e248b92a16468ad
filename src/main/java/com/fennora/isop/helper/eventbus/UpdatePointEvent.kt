package com.fennora.isop.helper.eventbus

/**
 * Event bus payload: the signed-in member gained points.
 */
class UpdatePointEvent
