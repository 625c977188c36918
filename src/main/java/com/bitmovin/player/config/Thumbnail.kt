package com.bitmovin.player.config

import android.net.Uri

/**
 * A thumbnail shown from [start] to [end] (seconds): the region at [x], [y] of the image at [uri].
 */
data class Thumbnail(
    val start: Double,
    val end: Double,
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int,
    val uri: Uri,
    val text: String,
)
