/*
 * Event with an integer error code and a message that is never null.
 */
package com.bitmovin.player.api.event.data

data class ErrorEvent(val code: Int, val message: String) : BitmovinPlayerEvent()
