/*
 * Holds the values parsed from one image stream tag, where the name and language are optional.
 */
package com.bitmovin.player.hls.image

import com.bitmovin.player.util.Resolution

internal data class ImageStreamInfo(
    val uri: String,
    val bandwidth: Int,
    val codecs: List<String>,
    val resolution: Resolution,
    val name: String?,
    val language: String?
)
