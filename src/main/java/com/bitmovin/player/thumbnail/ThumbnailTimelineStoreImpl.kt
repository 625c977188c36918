/*
 * Keeps thumbnail tracks in memory and answers time lookups from the track chosen for the screen
 * resolution.
 */
package com.bitmovin.player.thumbnail

import com.bitmovin.player.config.Thumbnail
import com.bitmovin.player.util.Resolution

internal class ThumbnailTimelineStoreImpl: ThumbnailController {
    private var tracks: List<ThumbnailTrack> = listOf()

    override fun setSegments(tracks: List<ThumbnailTrack>) {
        // Appends instead of replacing: calls with 2 and then 3 tracks leave 5 until clear.
        this.tracks = this.tracks + tracks
    }

    override fun getThumbnailAt(time: Double, screenResolution: Resolution): Thumbnail? {
        return getTrackByResolution(tracks, screenResolution).findByTime(time)
    }

    override fun clear() {
        tracks = listOf()
    }
}
