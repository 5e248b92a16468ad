package com.fennora.isop.helper.eventbus

/**
 * Event bus payload: the signed-in member's profile changed, so the header re-reads it.
 */
class UpdateHeaderLayout
