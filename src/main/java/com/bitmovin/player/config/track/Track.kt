package com.bitmovin.player.config.track

/**
 * A media track: [url] is null or empty for tracks that are part of the stream itself.
 */
abstract class Track(
    val url: String?,
    val type: TrackType,
    val label: String?,
    val id: String,
    val isDefault: Boolean,
)
