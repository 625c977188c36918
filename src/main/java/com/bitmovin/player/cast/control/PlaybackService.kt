/*
 * Lets the player drive either local playback or a cast receiver through one interface. The
 * read-only properties report the current state, and the command methods change it. The on...
 * callbacks are notifications about changes the player has already made. isReady and
 * setSpeedOverride have defaults, so implementations without those features do not need to
 * override them.
 */
package com.bitmovin.player.cast.control

import com.bitmovin.player.config.SeekMode

/**
 * The playback part of the player API: the local engine's or, while casting, the receiver's.
 * Volume is 0..100. The on... calls are the player telling the service about changes it made.
 */
interface PlaybackService {
    val playbackSpeed: Float
    val volume: Int
    val droppedFrames: Int
    val isLive: Boolean
    val isMuted: Boolean
    val isPaused: Boolean
    val isPlaying: Boolean
    val isStalled: Boolean

    /**
     * Whether a source is prepared and can be played; a service without such a state is ready.
     */
    val isReady: Boolean
        get() = true

    fun play()

    fun pause()

    fun seek(position: Double)

    fun timeShift(offset: Double)

    fun mute()

    fun unmute()

    fun setPlaybackSpeed(value: Float)

    fun setVolume(value: Int)

    /**
     * A rate that the player applies on top of the chosen speed; 0 removes it.
     */
    fun setSpeedOverride(speed: Float) {}

    fun onPlaybackSpeedChanged(playbackSpeed: Float)

    fun onSeekModeChanged(seekMode: SeekMode)

    /**
     * The same sync flag also comes with onTimeShift; implementations decide what it means.
     */
    fun onSeek(position: Double, sync: Boolean)

    fun onTimeShift(offset: Double, sync: Boolean)
}
