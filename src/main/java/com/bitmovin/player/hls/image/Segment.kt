/*
 * An image segment placed on the timeline, optionally divided into a grid of tiles.
 */
package com.bitmovin.player.hls.image

internal data class Segment(
    val startTime: Double,
    val duration: Double,
    val isGap: Boolean,
    val uri: String,
    val tile: ImageTile?
)
