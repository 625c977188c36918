/*
 * Event carrying an integer count of dropped frames and a time value.
 */
package com.bitmovin.player.api.event.data

data class DroppedVideoFramesEvent(val droppedFrames: Int, val time: Double) : BitmovinPlayerEvent()
