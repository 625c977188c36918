/*
 * Picks the track to show for a screen size, then the thumbnail within it for a playback time.
 */
package com.bitmovin.player.thumbnail

import com.bitmovin.player.config.Thumbnail
import com.bitmovin.player.util.Resolution

/**
 * Of the adaptive tracks, the widest that is no wider than [resolution], else the narrowest; with
 * no adaptive track, the first track.
 */
internal fun getTrackByResolution(tracks: List<ThumbnailTrack>, resolution: Resolution): ThumbnailTrack? {
    val adaptive = tracks.filterIsInstance<ThumbnailTrack.AdaptiveThumbnailTrack>()
    // Non-adaptive tracks are used only when no adaptive track exists. An empty list gives null.
    if (adaptive.isEmpty()) return tracks.firstOrNull()
    // With widths 160, 320 and 640 and a screen 480 wide, the result is 320. With a screen 100
    // wide nothing fits, so the result is 160.
    return adaptive.filter { it.resolution.width <= resolution.width }.maxByOrNull { it.resolution.width }
        ?: adaptive.minByOrNull { it.resolution.width }
}

/**
 * The thumbnail whose time range holds [time] (seconds), the end excluded.
 */
internal fun ThumbnailTrack?.findByTime(time: Double): Thumbnail? =
    this?.thumbnails?.firstOrNull { time >= it.start && time < it.end }
