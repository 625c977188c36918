/*
 * Event holding a single time value as a Double.
 */
package com.bitmovin.player.api.event.data

data class PlayingEvent(val time: Double) : BitmovinPlayerEvent()
