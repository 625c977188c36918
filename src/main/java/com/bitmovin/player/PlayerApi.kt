/*
 * Lists the calls BitmovinPlayer forwards to whichever player is active. Because PlayerCore and
 * PlayerImpl implement the same list, the façade can switch between them on every call without any
 * other change.
 */
package com.bitmovin.player

import com.bitmovin.player.api.BufferApi
import com.bitmovin.player.api.VrApi
import com.bitmovin.player.config.track.AudioTrack
import com.bitmovin.player.config.track.SubtitleTrack
import com.bitmovin.player.config.quality.AudioQuality
import com.bitmovin.player.config.quality.VideoQuality

/**
 * The calls that BitmovinPlayer hands on to the player in use: the local PlayerCore, or PlayerImpl
 * while casting.
 */
internal interface PlayerApi {
    val buffer: BufferApi
    val vr: VrApi
    val isAd: Boolean
    val isPaused: Boolean
    val isPlaying: Boolean
    val isStalled: Boolean
    val isMuted: Boolean
    /**
     * Volume is writable on both implementations, so a set goes to the receiver while casting.
     */
    var volume: Int
    val currentTime: Double
    val duration: Double
    val timeShift: Double
    val maxTimeShift: Double
    val availableAudio: Array<AudioTrack>
    val audio: AudioTrack?
    val availableSubtitles: Array<SubtitleTrack>
    val subtitle: SubtitleTrack?
    val playbackVideoData: VideoQuality?
    val playbackAudioData: AudioQuality?

    fun play()

    fun pause()

    fun seek(time: Double)

    fun timeShift(offset: Double)

    fun mute()

    fun unmute()

    fun setAudio(trackId: String)

    /**
     * A null track id is passed through to the implementation as it is.
     */
    fun setSubtitle(trackId: String?)
}
