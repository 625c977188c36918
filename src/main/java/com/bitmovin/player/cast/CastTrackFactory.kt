/*
 * Turns a receiver's media status into the player's track models, playback flags and times. Every
 * method tolerates a null status or missing nested fields and falls back to empty lists, the
 * unknown state or 0. Track lists are filtered from the media info by type. The active track is
 * found by comparing the status's numeric active ids, as strings, with the ids that
 * createAudioTracks and createSubtitleTracks built from the same track numbers.
 */
package com.bitmovin.player.cast

import com.bitmovin.player.config.track.AudioTrack
import com.bitmovin.player.config.track.SubtitleTrack
import com.bitmovin.player.core.subtitle.SubtitleService
import com.bitmovin.player.util.TimeUtils
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.MediaTrack

/**
 * Reads tracks, state and times from a receiver's media status. A missing status has no tracks, is
 * neither playing, paused nor buffering, and is at 0. Track ids are the receiver's track numbers.
 */
object CastTrackFactory {
    /**
     * Only tracks of the text type; the list is empty if the status or its media info is missing.
     */
    fun getSubtitleMediaTracks(status: MediaStatus?): List<MediaTrack> = tracksOfType(status, MediaTrack.TYPE_TEXT)

    fun getAudioMediaTracks(status: MediaStatus?): List<MediaTrack> = tracksOfType(status, MediaTrack.TYPE_AUDIO)

    /**
     * The receiver's numeric track id becomes the string id, so activeTrack can match it later
     * against activeTrackIds.
     */
    fun createAudioTracks(status: MediaStatus?): List<AudioTrack> = getAudioMediaTracks(status).map {
        AudioTrack(it.contentId, it.name, it.id.toString(), false, it.language, emptyList())
    }

    fun createSubtitleTracks(status: MediaStatus?): List<SubtitleTrack> = getSubtitleMediaTracks(status).map {
        SubtitleTrack(it.contentId, it.contentType, it.name, it.id.toString(), false, it.language)
    }

    fun isPlaying(status: MediaStatus?): Boolean = getPlaybackState(status) == MediaStatus.PLAYER_STATE_PLAYING

    fun isPaused(status: MediaStatus?): Boolean = getPlaybackState(status) == MediaStatus.PLAYER_STATE_PAUSED

    fun isBuffering(status: MediaStatus?): Boolean = getPlaybackState(status) == MediaStatus.PLAYER_STATE_BUFFERING

    /**
     * A null status gives the unknown state, so isPlaying, isPaused and isBuffering are then all
     * false.
     */
    fun getPlaybackState(status: MediaStatus?): Int = status?.playerState ?: MediaStatus.PLAYER_STATE_UNKNOWN

    /**
     * The receiver reports the position in milliseconds; a null status counts as position 0.
     */
    fun getCurrentTime(status: MediaStatus?): Double = TimeUtils.millisecondsToSeconds(status?.streamPosition ?: 0)

    /**
     * The length of a live stream's seekable window, in seconds.
     */
    fun getBufferedTime(status: MediaStatus?): Double = status?.liveSeekableRange?.let {
        // Only a live stream has a seekable range; a VOD status has none and gives 0.0. A range
        // from 30000 to 150000 ms gives 120000 ms.
        TimeUtils.millisecondsToSeconds(it.endTime - it.startTime)
    } ?: 0.0

    /**
     * How far the position is from the live edge, in seconds: 0 at the edge, negative behind it.
     */
    fun getLiveSeekableTime(status: MediaStatus?): Double = status?.liveSeekableRange?.let {
        // With the position at 90000 ms and the range ending at 100000 ms, the difference is
        // -10000 ms, which is 10 seconds behind the edge.
        TimeUtils.millisecondsToSeconds(status.streamPosition - it.endTime)
    } ?: 0.0

    /**
     * The active text track, else the list's "off" entry when it has one.
     */
    fun getActiveSubtitleTracks(status: MediaStatus?, tracks: List<SubtitleTrack>): SubtitleTrack? =
        activeTrack(status, tracks) ?: tracks.firstOrNull { it.id == SubtitleService.SUBTITLE_OFF.id }

    /**
     * Unlike subtitles there is no "off" fallback, so this is null when no listed audio track is
     * active.
     */
    fun getActiveAudioTracks(status: MediaStatus?, tracks: List<AudioTrack>): AudioTrack? = activeTrack(status, tracks)

    private fun <T : com.bitmovin.player.config.track.Track> activeTrack(status: MediaStatus?, tracks: List<T>): T? {
        // A null status or a status without active ids gives null, and the subtitle caller then
        // falls back to its "off" entry. The ids are turned into strings to match the track ids
        // built above.
        val activeIds = status?.activeTrackIds?.map { it.toString() } ?: return null
        // The first track in list order whose id is active. Audio and text ids share one active
        // list, so a list of one type only matches its own ids.
        return tracks.firstOrNull { it.id in activeIds }
    }

    /**
     * A null status, media info or track list gives an empty list rather than null.
     */
    private fun tracksOfType(status: MediaStatus?, type: Int): List<MediaTrack> =
        status?.mediaInfo?.mediaTracks?.filter { it.type == type } ?: emptyList()
}
