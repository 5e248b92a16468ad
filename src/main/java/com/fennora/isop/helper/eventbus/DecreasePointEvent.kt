package com.fennora.isop.helper.eventbus

/**
 * Event bus payload: the signed-in member lost points (a post of theirs was removed).
 */
class DecreasePointEvent
