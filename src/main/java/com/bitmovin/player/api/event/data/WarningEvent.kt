/*
 * Event with an integer warning code and a message that is never null.
 */
package com.bitmovin.player.api.event.data

data class WarningEvent(val code: Int, val message: String) : BitmovinPlayerEvent()
