/*
 * A mutable holder with default values for a segment's duration, gap flag and tile.
 */
package com.bitmovin.player.hls.image

internal data class SegmentData(
    var duration: Double = 0.0,
    var isGap: Boolean = false,
    var tile: ImageTile? = null
)
