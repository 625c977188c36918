package com.bitmovin.player.config.track

/**
 * A WebVTT file that maps time ranges to thumbnail images.
 */
class ThumbnailTrack(url: String, id: String = url) : Track(url, TrackType.THUMBNAIL, null, id, false)
