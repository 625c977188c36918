/*
 * Event carrying a position and a time-shift target, both as Doubles.
 */
package com.bitmovin.player.api.event.data

data class TimeShiftEvent(val position: Double, val target: Double) : BitmovinPlayerEvent()
