/*
 * Defines two kinds of thumbnail track: one that carries a resolution with its thumbnails, and one
 * that holds thumbnails only.
 */
package com.bitmovin.player.thumbnail

import com.bitmovin.player.config.Thumbnail
import com.bitmovin.player.util.Resolution

internal sealed class ThumbnailTrack {
    abstract val thumbnails: List<Thumbnail>

    data class AdaptiveThumbnailTrack(
        override val thumbnails: List<Thumbnail>,
        val resolution: Resolution
    ) : ThumbnailTrack()

    data class SingleQualityThumbnailTrack(override val thumbnails: List<Thumbnail>) : ThumbnailTrack()
}
