/*
 * Runs a separate engine instance for ad media and reports its state in the units the ad code
 * uses: the engine's milliseconds become seconds, and a 0..100 volume becomes the engine's 0..1
 * gain. The muted flag and the stored volume work together so that muting never loses the chosen
 * level. The listener lists are kept here for the ad views and ad playback stacks. The two factory
 * methods pass this instance, with the shared services, to AdPlayerFactory to build those stacks.
 * destroy must come last, because it empties the lists and releases the engine.
 */
package com.bitmovin.player

import android.content.Context
import android.os.Handler
import android.view.SurfaceHolder
import com.bitmovin.player.ads.AdPlaybackListener
import com.bitmovin.player.ads.AdPlayerFactory
import com.bitmovin.player.api.event.listener.EventListener
import com.bitmovin.player.cast.control.PlaybackService
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.latency.LiveLatencyController
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The player of ad media: an engine of its own beside the content's, with the ad views and the
 * ad playback stacks registered on it. Times are in seconds, the volume is 0..100.
 */
internal class AdBitmovinPlayer(context: Context) : VideoAdPlayer {
    private val exoPlayer = SimpleExoPlayer.Builder(context).build()
    private val adPlaybackListeners = CopyOnWriteArrayList<AdPlaybackListener>()
    private val eventListeners = CopyOnWriteArrayList<EventListener<*>>()
    private var muted = false

    /**
     * An unknown engine duration (C.TIME_UNSET) gives 0.0, and a known 15000 ms gives 15.0.
     */
    override val duration: Double
        get() = exoPlayer.duration.takeIf { it != C.TIME_UNSET }?.div(1000.0) ?: 0.0

    val currentTime: Double
        get() = exoPlayer.currentPosition / 1000.0

    /**
     * This is the buffered position minus the current position, floored at zero. For example,
     * 12500 ms buffered at a position of 10000 ms gives 2.5.
     */
    val audioBufferLength: Double
        get() = ((exoPlayer.bufferedPosition - exoPlayer.currentPosition) / 1000.0).coerceAtLeast(0.0)

    /**
     * One engine buffer serves both tracks, so this always equals the audio length.
     */
    val videoBufferLength: Double
        get() = audioBufferLength

    var volume: Int = 100
        set(value) {
            // Out-of-range values are clamped, so 150 becomes 100 and -5 becomes 0. While muted,
            // only the stored level changes and the engine stays at 0 until unmute applies it.
            field = value.coerceIn(0, 100)
            if (!muted) exoPlayer.volume = field / 100f
        }

    val isMuted: Boolean
        get() = muted

    /**
     * This reads only the play intent. A player that is buffering with playWhenReady set is
     * therefore neither paused nor playing.
     */
    val isPaused: Boolean
        get() = !exoPlayer.playWhenReady

    val isPlaying: Boolean
        get() = exoPlayer.playWhenReady && exoPlayer.playbackState == Player.STATE_READY

    fun mute() {
        muted = true
        exoPlayer.volume = 0f
    }

    fun unmute() {
        muted = false
        // This restores the stored level, so 40 becomes a gain of 0.4.
        exoPlayer.volume = volume / 100f
    }

    /**
     * Drops the ad media after a break.
     */
    fun unload() {
        exoPlayer.stop()
    }

    /**
     * Back to the start, without media, once the content has finished.
     */
    fun reset() {
        exoPlayer.stop()
        // Unlike unload, this also clears playWhenReady, so the next ad media doesn't start by
        // itself once prepared.
        exoPlayer.playWhenReady = false
    }

    fun destroy() {
        // The lists are emptied before the engine is released. This instance is not to be used
        // again afterwards.
        adPlaybackListeners.clear()
        eventListeners.clear()
        exoPlayer.release()
    }

    override fun addEventListener(listener: EventListener<*>) {
        eventListeners.add(listener)
    }

    override fun removeEventListener(listener: EventListener<*>) {
        eventListeners.remove(listener)
    }

    override fun setSurface(surfaceHolder: SurfaceHolder) {
        exoPlayer.setVideoSurfaceHolder(surfaceHolder)
    }

    override fun addAdPlaybackListener(listener: AdPlaybackListener) {
        // Adding the same listener twice has no effect, whereas the event listener list keeps
        // duplicates.
        adPlaybackListeners.addIfAbsent(listener)
    }

    override fun removeAdPlaybackListener(listener: AdPlaybackListener) {
        adPlaybackListeners.remove(listener)
    }

    fun createProgressiveAdPlayer(
        eventEmitter: EventEmitter,
        timeService: LiveLatencyController,
        playbackService: PlaybackService,
        mainHandler: Handler,
    ) = AdPlayerFactory.createAdPlayer(this, eventEmitter, timeService, playbackService, mainHandler)

    /**
     * This builds the IMA stack on this player; unlike the progressive one, it takes no main
     * handler.
     */
    fun createImaAdPlayer(
        eventEmitter: EventEmitter,
        timeService: LiveLatencyController,
        playbackService: PlaybackService,
    ) = AdPlayerFactory.createAdController(this, eventEmitter, timeService, playbackService)
}
