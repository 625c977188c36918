/*
 * Holds one parsed entry of a track state file, plus the singleton that marks whole-content
 * entries.
 */
package com.bitmovin.player.offline.trackstate

/**
 * A stored download state: of one track (key is its stream key), or of the whole content (data is
 * a DownloadedTrackState).
 */
internal class TrackState(val key: Any?, val downloadState: Int, val data: Any? = null)

internal object DownloadedTrackState
