/*
 * Derives a fresh PlayerState from a Cast MediaStatus by copying the previous state, and gives
 * CastContext a shortcut to the remote media client of its current session, without checking
 * whether that session is connected.
 */
package com.bitmovin.player.cast.remote

import com.bitmovin.player.cast.CastTrackFactory
import com.bitmovin.player.cast.MediaInfoDurations
import com.bitmovin.player.cast.PlayerState
import com.bitmovin.player.config.track.AudioTrack
import com.bitmovin.player.config.track.SubtitleTrack
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.media.RemoteMediaClient

/**
 * A null status marks the state as disconnected. A non-null trackTimeOverride, such as a progress
 * position, wins over the time read from the status, and null subtitle or audio keep the previous
 * tracks.
 */
internal fun PlayerState.buildPlayerState(
    status: MediaStatus?,
    subtitle: SubtitleTrack?,
    audio: AudioTrack?,
    trackTimeOverride: Double?
) = copy(
    isConnectedToCastDevice = status != null,
    isPlaying = CastTrackFactory.isPlaying(status),
    isPaused = CastTrackFactory.isPaused(status),
    isStalled = CastTrackFactory.isBuffering(status),
    isBuffering = CastTrackFactory.isBuffering(status),
    isLive = MediaInfoDurations.isLiveStream(status?.mediaInfo),
    playbackState = CastTrackFactory.getPlaybackState(status),
    timeSeconds = trackTimeOverride ?: CastTrackFactory.getCurrentTime(status),
    durationSeconds = when {
        // Live streams report an infinite duration, and the buffered time and live offset below
        // are read only for live streams and are 0.0 otherwise.
        MediaInfoDurations.isLiveStream(status?.mediaInfo) -> {
            Double.POSITIVE_INFINITY
        }
        else -> {
            MediaInfoDurations.getStreamDurationSeconds(status?.mediaInfo)
        }
    },
    bufferedSeconds = if (MediaInfoDurations.isLiveStream(status?.mediaInfo)) {
        CastTrackFactory.getBufferedTime(status)
    } else {
        0.0
    },
    liveOffsetSeconds = if (MediaInfoDurations.isLiveStream(status?.mediaInfo)) {
        CastTrackFactory.getLiveSeekableTime(status)
    } else {
        0.0
    },
    subtitle = subtitle ?: this.subtitle,
    audio = audio ?: this.audio
)

internal val CastContext.remoteMediaClient: RemoteMediaClient?
    get() = sessionManager.currentCastSession?.remoteMediaClient
