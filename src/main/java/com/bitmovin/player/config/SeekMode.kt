/*
 * Seek precision modes that the player reports through PlaybackService.onSeekModeChanged.
 */
package com.bitmovin.player.config

enum class SeekMode {
    EXACT,
    NEXT_SYNC,
    CLOSEST_SYNC,
    PREVIOUS_SYNC,
}
