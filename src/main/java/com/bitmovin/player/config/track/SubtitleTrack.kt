package com.bitmovin.player.config.track

/**
 * A text track; [mimeType] may be null, then it is guessed from the URL.
 */
class SubtitleTrack @JvmOverloads constructor(
    url: String?,
    val mimeType: String?,
    label: String?,
    id: String,
    isDefault: Boolean,
    val language: String?,
    val roles: List<MediaTrackRole> = emptyList(),
) : Track(url, TrackType.TEXT, label, id, isDefault)
