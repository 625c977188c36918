/*
 * Holds one immutable snapshot of a player's state, built either by deserialization or directly
 * through the constructor. The annotated fields take their values from keys named after getter
 * calls, so a key such as "getVolume" fills volume. The trailing unannotated fields form a second,
 * separate group that carries the remote media client's view. All fields default to false, zero,
 * empty or null, so callers set only the fields they know.
 */
package com.bitmovin.player.cast

import com.bitmovin.player.config.quality.AudioQuality
import com.bitmovin.player.config.quality.VideoQuality
import com.bitmovin.player.config.track.AudioTrack
import com.bitmovin.player.config.track.SubtitleTrack
import com.google.gson.annotations.SerializedName

data class PlayerState @JvmOverloads constructor(
    val isReady: Boolean = false,
    val isPlaying: Boolean = false,
    val hasEnded: Boolean = false,
    val isMuted: Boolean = false,
    val isStalled: Boolean = false,
    val isLive: Boolean = false,
    @SerializedName("getVolume") val volume: Int = 0,
    @SerializedName("getCurrentTime") val currentTime: Double = 0.0,
    @SerializedName("getDuration") val duration: Double = 0.0,
    @SerializedName("getVersion") val version: String = "",
    @SerializedName("getDroppedFrames") val droppedFrames: Int = 0,
    @SerializedName("getDroppedBufferLength") val droppedBufferLength: Double = 0.0,
    @SerializedName("getAudioBufferLength") val audioBufferLength: Double = 0.0,
    @SerializedName("getVideoBufferLength") val videoBufferLength: Double = 0.0,
    @SerializedName("getTotalStalledTime") val totalStalledTime: Double = 0.0,
    @SerializedName("getMaxTimeShift") val maxTimeShift: Double = 0.0,
    @SerializedName("getTimeShift") val timeShift: Double = 0.0,
    @SerializedName("getDownloadedVideoData") val downloadedVideoData: VideoQuality? = null,
    @SerializedName("getDownloadedAudioData") val downloadedAudioData: AudioQuality? = null,
    @SerializedName("getPlaybackVideoData") val playbackVideoData: VideoQuality? = null,
    @SerializedName("getPlaybackAudioData") val playbackAudioData: AudioQuality? = null,
    @SerializedName("getSubtitle") val subtitle: SubtitleTrack? = null,
    @SerializedName("getAudio") val audio: AudioTrack? = null,
    // The state as the remote media client reports it (see buildPlayerState); times in seconds.
    val isConnectedToCastDevice: Boolean = false,
    val isPaused: Boolean = false,
    val isBuffering: Boolean = false,
    val playbackState: Int = 0,
    val timeSeconds: Double = 0.0,
    val durationSeconds: Double = 0.0,
    val bufferedSeconds: Double = 0.0,
    val liveOffsetSeconds: Double = 0.0
) {
    // Accessor alongside the property getter getHasEnded()
    fun hasEnded(): Boolean = hasEnded
}
