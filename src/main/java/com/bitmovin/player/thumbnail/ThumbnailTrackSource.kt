/*
 * Chooses the parser: a WebVttTrackSource goes to WebVttThumbnailTrackParser and an ImpTrackSource
 * to ImpThumbnailParser. Each parser loads its own URLs.
 */
package com.bitmovin.player.thumbnail

import com.bitmovin.player.hls.image.ImageStreamInfo

/**
 * Where a source's thumbnails come from: a WebVTT track, or the image streams of an HLS master
 * playlist at [ImpTrackSource.baseUrl].
 */
internal sealed class ThumbnailTrackSource {
    data class WebVttTrackSource(val url: String) : ThumbnailTrackSource()

    data class ImpTrackSource(val baseUrl: String, val streams: List<ImageStreamInfo>) : ThumbnailTrackSource()
}
