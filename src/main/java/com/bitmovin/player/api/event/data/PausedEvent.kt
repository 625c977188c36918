/*
 * Pause event holding a single time value, a Double.
 */
package com.bitmovin.player.api.event.data

data class PausedEvent(val time: Double) : BitmovinPlayerEvent()
