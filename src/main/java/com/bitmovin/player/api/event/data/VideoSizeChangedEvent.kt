/*
 * Event with an integer width and height plus a Float aspect ratio.
 */
package com.bitmovin.player.api.event.data

data class VideoSizeChangedEvent(
    val width: Int,
    val height: Int,
    val aspectRatio: Float
) : BitmovinPlayerEvent()
