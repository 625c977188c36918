package com.bitmovin.player.core.timeline

/**
 * Where playback stands on the source's timeline.
 */
internal interface TimelineController {
    /** The playback position in seconds, as the player last reported it; 0 without a source. */
    val currentTime: Double
}
