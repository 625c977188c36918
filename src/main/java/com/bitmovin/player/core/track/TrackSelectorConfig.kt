package com.bitmovin.player.core.track

/**
 * The codecs that the player configuration prefers, most preferred first; an entry matches the
 * codecs that start with it (e.g. "avc" matches "avc1.64001f").
 */
internal data class TrackSelectorConfig(
    val videoCodecPriority: List<String>,
    val audioCodecPriority: List<String>,
)

/** How the device may play the selected tracks. */
data class TrackSelectorSettings(val isTunnelingEnabled: Boolean)
