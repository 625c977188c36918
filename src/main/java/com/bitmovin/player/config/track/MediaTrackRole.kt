package com.bitmovin.player.config.track

/**
 * A role of a track, such as "main" in the DASH role scheme.
 */
data class MediaTrackRole(val schemeIdUri: String, val value: String?)
