/*
 * Event carrying the current position and the seek target, both as Doubles.
 */
package com.bitmovin.player.api.event.data

data class SeekEvent(val position: Double, val seekTarget: Double) : BitmovinPlayerEvent()
