/*
 * Event carrying a single time value as a Double.
 */
package com.bitmovin.player.api.event.data

data class TimeChangedEvent(val time: Double) : BitmovinPlayerEvent()
