/*
 * Describes a tile grid: the size of one tile, the columns-by-rows layout, and the time each tile
 * covers.
 */
package com.bitmovin.player.hls.image

import com.bitmovin.player.util.Resolution

internal data class ImageTile(
    val resolution: Resolution,
    val layout: Pair<Int, Int>,
    val duration: Double
)
