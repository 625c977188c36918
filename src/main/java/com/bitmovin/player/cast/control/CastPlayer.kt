/*
 * Drives playback on a connected Cast session and turns remote state changes into player events.
 * Play, pause, mute, volume and seek commands are posted to the main handler, and the companion
 * helpers then apply them to whatever session is connected at that moment; with no session
 * connected they do nothing. Playback state arrives as PlayerStateEvent messages that replace
 * playerState. Volume and mute are read back from the session through a Cast listener, which is
 * attached when a CastStartedEvent is seen. start registers the listeners, and stop removes them
 * and resets volume and speed.
 */
package com.bitmovin.player.cast.control

import android.os.Handler
import com.bitmovin.player.CastMediaLoader
import com.bitmovin.player.api.event.data.CastAvailableEvent
import com.bitmovin.player.api.event.data.CastPausedEvent
import com.bitmovin.player.api.event.data.CastPlaybackFinishedEvent
import com.bitmovin.player.api.event.data.CastPlayingEvent
import com.bitmovin.player.api.event.data.CastStartedEvent
import com.bitmovin.player.api.event.data.MutedEvent
import com.bitmovin.player.api.event.data.UnmutedEvent
import com.bitmovin.player.cast.PlayerState
import com.bitmovin.player.cast2.getConnectedCastSession
import com.bitmovin.player.config.SeekMode
import com.bitmovin.player.config.media.TimelineReferencePoint
import com.bitmovin.player.core.PlayerComponent
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.cast.remote.CastMessagingService
import com.bitmovin.player.services.cast.event.data.PlayerStateEvent
import com.bitmovin.player.util.TimeUtils
import com.bitmovin.player.util.helpers.ConversionUtils.runOnHandler
import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import java.io.IOException

internal class CastPlayer(
    private val castContext: CastContext,
    private val castMessagingService: CastMessagingService,
    private val castMediaLoader: CastMediaLoader,
    private val mainHandler: Handler,
    private val eventEmitter: EventEmitter,
) : PlayerComponent(),
    PlaybackService {

    override val playbackSpeed: Float
        get() = _playbackSpeed

    override val volume: Int
        get() = _volume

    override val droppedFrames: Int
        get() = playerState.droppedFrames

    override val isLive: Boolean
        get() = playerState.isLive

    override val isMuted: Boolean
        get() = _isMuted

    /**
     * Any remote state that is not playing counts as paused.
     */
    override val isPaused: Boolean
        get() = !isPlaying

    override val isPlaying: Boolean
        get() = playerState.isPlaying

    override val isStalled: Boolean
        get() = playerState.isStalled

    override fun mute() {
        runOnHandler(mainHandler) { muteCast(this) }
    }

    override fun pause() {
        runOnHandler(mainHandler) { pauseCast(this) }
    }

    override fun play() {
        runOnHandler(mainHandler) { playCast(this) }
    }

    override fun seek(position: Double) {
        // Seeks are dropped for live streams. For other content the position is clamped at zero
        // later, in applySeek.
        if (isLive) {
            return
        }

        runOnHandler(mainHandler) { applySeek(this, position) }
    }

    override fun setPlaybackSpeed(value: Float) {
        // Zero or negative speeds are ignored. A valid speed is stored and sent at once, without
        // the main handler and without a connection check.
        if (value <= 0f) return

        _playbackSpeed = value
        castMessagingService.sendMessage("setPlaybackSpeed", value)
    }

    override fun setVolume(value: Int) {
        // Clamped to 0..100 percent, so 150 becomes 100 and is later sent to the session as 1.0,
        // and -5 becomes 0.
        _volume = value.coerceIn(0, 100)
        runOnHandler(mainHandler) { applyVolume(this) }
    }

    override fun start() {
        super.start()
        // Volume and speed return to their defaults before the listeners are attached.
        resetState()

        eventEmitter.addTypedListener(CastStartedEvent::class, ::castStarted)
        castMessagingService.addListener(PlayerStateEvent::class, ::updatePlayerState)
        castContext.addCastStateListener(castStateListener)
    }

    override fun stop() {
        super.stop()
        eventEmitter.removeGlobalListener(::castStarted)
        castContext.removeCastStateListener(castStateListener)
        castMessagingService.removeGlobalListener(::updatePlayerState)
        // The volume listener is removed only from the session connected now, if there is one.
        castContext.getConnectedCastSession()?.removeCastListener(castListener)

        resetState()
    }

    override fun timeShift(offset: Double) {
        // Unlike the other commands, this checks the messaging connection and sends directly,
        // without posting to the main handler.
        if (castMessagingService.isConnected) {
            castMessagingService.sendMessage("timeShift", offset)
        }
    }

    override fun unmute() {
        runOnHandler(mainHandler) { unmuteCast(this) }
    }

    override fun onPlaybackSpeedChanged(playbackSpeed: Float) {
        // No-op
    }

    override fun onSeekModeChanged(seekMode: SeekMode) {
        // No-op
    }

    override fun onSeek(position: Double, sync: Boolean) {
        seek(position)
    }

    override fun onTimeShift(offset: Double, sync: Boolean) {
        timeShift(offset)
    }

    /**
     * Stays 0 until start() calls resetState, which sets it to 1.
     */
    private var _playbackSpeed: Float = 0f
    private var _volume: Int = 100
    private var _isMuted: Boolean = false
    /**
     * Replaced as a whole by each PlayerStateEvent. Several getters above read from it.
     */
    private var playerState = PlayerState()

    private fun resetState() {
        _volume = 100
        _playbackSpeed = 1f
    }

    /**
     * Emits CastAvailableEvent each time the state enters or leaves NO_DEVICES_AVAILABLE, and
     * ignores repeated states. Starting from NO_DEVICES_AVAILABLE, a first NOT_CONNECTED emits, a
     * following CONNECTING does not, and a drop back to NO_DEVICES_AVAILABLE emits again.
     */
    private val castStateListener =
        object : CastStateListener {
            private var previousState: Int = CastState.NO_DEVICES_AVAILABLE
            override fun onCastStateChanged(newState: Int) {
                if (newState == previousState) return

                if (previousState == CastState.NO_DEVICES_AVAILABLE) {
                    eventEmitter.emit(CastAvailableEvent())
                } else if (newState == CastState.NO_DEVICES_AVAILABLE) {
                    eventEmitter.emit(CastAvailableEvent())
                }

                previousState = newState
            }
        }

    /**
     * Attached to the session in castStarted, so volume or mute changes made on the receiver flow
     * back into this player.
     */
    private val castListener =
        object : Cast.Listener() {
            override fun onVolumeChanged() {
                syncFromSession()
            }
        }

    private fun syncFromSession() {
        val castSession = castContext.getConnectedCastSession() ?: return
        val previousIsMuted = isMuted
        // The session volume is a 0.0..1.0 fraction and is truncated to a percent, so 0.576
        // becomes 57.
        _volume = castSession.volume.times(100).toInt()
        _isMuted = castSession.isMute

        // Mute events fire only when the mute flag actually changes, not on every volume callback.
        if (isMuted != previousIsMuted) {
            if (isMuted) {
                eventEmitter.emit(MutedEvent())
            } else {
                eventEmitter.emit(UnmutedEvent())
            }
        }
    }

    private fun castStarted(event: CastStartedEvent) {
        // Each new session starts from the default volume and speed. Its real volume and mute are
        // then read in by syncFromSession.
        resetState()

        castContext.getConnectedCastSession()?.apply {
            addCastListener(castListener)
            syncFromSession()
        }
    }

    private fun updatePlayerState(event: PlayerStateEvent) {
        val previousState = playerState
        playerState = event.playerState

        // Entering the ended state takes priority. That update emits only the finished event,
        // never playing or paused, even if isPlaying changed at the same time.
        if (!previousState.hasEnded() && playerState.hasEnded()) {
            eventEmitter.emit(CastPlaybackFinishedEvent())
        } else if (playerState.isPlaying != previousState.isPlaying) {
            if (playerState.isPlaying) {
                eventEmitter.emit(CastPlayingEvent())
            } else {
                eventEmitter.emit(CastPausedEvent())
            }
        }
    }

    /**
     * Each helper reads the session at call time and returns quietly when none is connected. An
     * IOException from mute, unmute or volume is only logged at debug level.
     */
    private companion object {
        fun muteCast(player: CastPlayer) {
            try {
                player.castContext.getConnectedCastSession()?.isMute = true
            } catch (e: IOException) {
                CastLogger.logger.debug("Could not mute cast", e)
            }
        }

        fun pauseCast(player: CastPlayer) = player.castContext.getConnectedCastSession()?.remoteMediaClient?.pause()

        fun playCast(player: CastPlayer) {
            val castSession = player.castContext.getConnectedCastSession()
            if (castSession == null) return

            // When the remote item has ended, the media is reloaded through the loader from 0.0 at
            // the timeline start, with autoplay and the current speed. Otherwise play is called on
            // the media client.
            if (player.playerState.hasEnded()) {
                player.castMediaLoader.restart(
                    castSession,
                    autoPlay = true,
                    player.playbackSpeed,
                    0.0,
                    TimelineReferencePoint.START,
                    true,
                )
            } else {
                castSession.remoteMediaClient.play()
            }
        }

        fun unmuteCast(player: CastPlayer) {
            try {
                player.castContext.getConnectedCastSession()?.isMute = false
            } catch (e: IOException) {
                CastLogger.logger.debug("Could not unmute cast.", e)
            }
        }

        fun applyVolume(player: CastPlayer) {
            player.castContext.getConnectedCastSession()?.let { castSession ->
                try {
                    castSession.volume = player.volume / 100.0
                    // Raising the volume above zero while muted also unmutes, which posts a
                    // further task to the main handler.
                    if (player.isMuted && player.volume > 0) {
                        player.unmute()
                    }
                } catch (e: IOException) {
                    CastLogger.logger.debug("Could not set cast volume.", e)
                }
            }
        }

        /**
         * Negative positions are clamped to zero before the seconds are converted to milliseconds,
         * so a seek to -3.0 goes to the start.
         */
        fun applySeek(player: CastPlayer, position: Double) =
            player.castContext.getConnectedCastSession()?.remoteMediaClient?.seek(
                MediaSeekOptions.Builder()
                    .setPosition(TimeUtils.secondsToMillis(position.coerceAtLeast(0.0)))
                    .build(),
            )
    }
}
