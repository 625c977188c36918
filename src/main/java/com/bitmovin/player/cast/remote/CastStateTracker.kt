/*
 * Keeps the latest PlayerState of the Cast receiver and republishes it on eventEmitter as a
 * PlayerStateEvent. Between attach and detach it listens on the public emitter for
 * CastStartedEvent and CastStoppedEvent, and on the remote media client for progress every 500 ms
 * and for status updates. Progress rebuilds the state with the reported position as its time and
 * keeps the previous tracks. A status update also publishes the available audio and subtitle
 * tracks and picks the active ones. The attached flag makes every callback a no-op after detach,
 * and writes to playerState are synchronized on the tracker.
 */
package com.bitmovin.player.cast.remote

import android.os.Handler
import com.bitmovin.player.api.event.data.CastStartedEvent
import com.bitmovin.player.api.event.data.CastStoppedEvent
import com.bitmovin.player.cast.CastTrackFactory
import com.bitmovin.player.cast.PlayerState
import com.bitmovin.player.config.track.AudioTrack
import com.bitmovin.player.config.track.SubtitleTrack
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.event.PlayerEventBus
import com.bitmovin.player.services.cast.event.data.GetAvailableAudioEvent
import com.bitmovin.player.services.cast.event.data.GetAvailableSubtitlesEvent
import com.bitmovin.player.services.cast.event.data.PlayerStateEvent
import com.bitmovin.player.util.TimeUtils
import com.bitmovin.player.util.helpers.ConversionUtils
import com.google.android.exoplayer2.util.Log
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.media.RemoteMediaClient

internal class CastStateTracker(
    val castContext: CastContext,
    val eventEmitter: EventEmitter,
    private val publicEventEmitter: EventEmitter,
    private val mainHandler: Handler
) : PlayerEventBus by eventEmitter {
    /**
     * Every listener checks this flag, so callbacks still queued after detach change nothing.
     */
    private var attached = false

    private val progressListener = RemoteMediaClient.ProgressListener { progressMs, _ ->
        CastStateTracker.onProgress(this, progressMs)
    }

    private val statusCallback = object : RemoteMediaClient.Callback() {
        override fun onStatusUpdated() {
            if (!attached) {
                return
            }

            castContext.remoteMediaClient?.let {
                // Both track lists are emitted first and then reused to pick the active subtitle
                // and audio for the new state.
                val audios = it.getAudioTracks()
                eventEmitter.emit(GetAvailableAudioEvent(audios.toTypedArray()))

                val subtitles = it.getSubtitleTracks()
                eventEmitter.emit(GetAvailableSubtitlesEvent(subtitles.toTypedArray()))

                updateState(
                    it,
                    subtitle = CastTrackFactory.getActiveSubtitleTracks(it.mediaStatus, subtitles),
                    audio = CastTrackFactory.getActiveAudioTracks(it.mediaStatus, audios)
                )
                eventEmitter.emit(PlayerStateEvent(playerState))
            }
        }
    }

    /**
     * Reassigned only inside synchronized blocks in reset, updateState and onCastStopped.
     */
    var playerState = PlayerState()
        private set

    /**
     *  Starts listening for cast start and stop events and for updates of the remote media client.
     */
    internal fun attach() {
        attached = true

        publicEventEmitter.addTypedListener(CastStartedEvent::class, ::onCastStarted)
        publicEventEmitter.addTypedListener(CastStoppedEvent::class, ::onCastStopped)

        // Client registration is handed to mainHandler, while the flag and the event listeners are
        // set on the calling thread.
        ConversionUtils.runOnHandler(mainHandler) {
            registerListeners(this)
        }
    }

    /**
     *  Stops listening for cast start and stop events and for updates of the remote media client.
     */
    internal fun detach() {
        attached = false

        publicEventEmitter.removeGlobalListener(::onCastStarted)
        publicEventEmitter.removeGlobalListener(::onCastStopped)

        ConversionUtils.runOnHandler(mainHandler) {
            unregisterListeners(this)
        }
    }

    internal fun reset() {
        synchronized(this) {
            // Called from CastPlayer.stop, this returns the tracker to a default PlayerState.
            playerState = PlayerState()
        }
    }

    /** May update the current player state from [CastStateTracker.progressListener]
     * and [CastStateTracker.statusCallback]
     */
    internal fun updateState(
        remoteMediaClient: RemoteMediaClient,
        trackTimeOverride: Double? = null,
        subtitle: SubtitleTrack? = null,
        audio: AudioTrack? = null
    ) {
        synchronized(this) {
            // Each update builds on the previous state, so values the status does not supply, such
            // as tracks passed as null, carry over.
            playerState = playerState.buildPlayerState(
                remoteMediaClient.mediaStatus,
                subtitle,
                audio,
                trackTimeOverride
            )
        }
    }

    private fun onCastStarted(event: CastStartedEvent) {
        if (!attached) {
            return
        }
        // If there is no remote media client, nothing is registered and only a debug message is
        // logged.
        castContext.remoteMediaClient?.apply {
            // remove any existing listeners
            removeProgressListener(progressListener)
            unregisterCallback(statusCallback)

            addProgressListener(
                progressListener,
                500L
            )
            registerCallback(statusCallback)
        }
            ?: Log.d("BitmovinCastSetup", "Could not attach listeners")
    }

    private fun onCastStopped(event: CastStoppedEvent) {
        if (!attached) {
            return
        }
        synchronized(this) {
            // Stopping a cast discards all tracked state, as reset does, but only while attached.
            playerState = PlayerState()
        }
    }

    companion object {
        private fun onProgress(tracker: CastStateTracker, position: Long) = with(tracker) {
            // takeIf makes this do nothing once detached; otherwise the reported position is
            // converted from milliseconds to seconds and overrides the status time, and the
            // refreshed state is emitted.
            castContext.takeIf { attached }?.remoteMediaClient?.run {
                updateState(
                    remoteMediaClient = this,
                    trackTimeOverride = TimeUtils.millisecondsToSeconds(position)
                )
                eventEmitter.emit(PlayerStateEvent(playerState))
            }
        }

        private fun registerListeners(tracker: CastStateTracker) = with(tracker) {
            castContext.remoteMediaClient?.apply {
                addProgressListener(
                    progressListener,
                    500L
                )
                registerCallback(statusCallback)
            }
        }

        private fun unregisterListeners(tracker: CastStateTracker) = with(tracker) {
            castContext.remoteMediaClient?.apply {
                removeProgressListener(
                    progressListener
                )
                unregisterCallback(statusCallback)
            }
        }
    }
}
