/*
 * Listens to the cast framework's session manager between start and stop and reacts to two
 * callbacks. A started session loads the local source onto the receiver. An ended session moves
 * the receiver's position and play state back to the local player. Both paths always emit their
 * event and do nothing more when no source is configured.
 */
package com.bitmovin.player

import android.content.Context
import com.bitmovin.player.api.event.data.CastStartedEvent
import com.bitmovin.player.api.event.data.CastStoppedEvent
import com.bitmovin.player.cast.control.PlaybackService
import com.bitmovin.player.cast.session.SessionListener
import com.bitmovin.player.config.media.TimelineReferencePoint
import com.bitmovin.player.config.service.ConfigService
import com.bitmovin.player.core.PlayerComponent
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.latency.LiveLatencyController
import com.bitmovin.player.util.DispatcherProviders
import com.google.android.gms.cast.framework.CastSession

/**
 * Hands playback from the local player to the receiver as cast sessions start and end: a started
 * session is announced and takes the loaded source where the local player is (playing if it
 * played, at the local speed), and the local player pauses unless it may go on in the background;
 * an ended one is announced and the local player takes the source back where the receiver was
 * (playing if it played). player and timeService are the local playback and its times, castPlayer
 * and castTimeService the receiver's.
 */
internal class PlayerHolder(
    context: Context,
    private val eventEmitter: EventEmitter,
    private val config: ConfigService,
    private val timeService: LiveLatencyController,
    private val player: PlaybackService,
    private val castTimeService: LiveLatencyController,
    private val castPlayer: PlaybackService,
    private val castMediaLoader: CastMediaLoader,
    private val isBackgroundLocalPlayerEnabled: () -> Boolean,
) : PlayerComponent() {
    /**
     * The cast context is created once, at construction, through the dispatcher provider.
     */
    private val castContext = DispatcherProviders.get().createCastContext(context)

    /**
     * The listener is held in a field so that stop removes the same instance that start added.
     */
    private val sessionListener = object : SessionListener() {
        override fun onSessionStarted(session: CastSession, sessionId: String) = castStarted(session)

        override fun onSessionEnded(session: CastSession, error: Int) = castEnded()
    }

    override fun start() {
        super.start()
        castContext.sessionManager.addSessionManagerListener(sessionListener, CastSession::class.java)
    }

    override fun stop() {
        castContext.sessionManager.removeSessionManagerListener(sessionListener, CastSession::class.java)
        super.stop()
    }

    private fun castStarted(session: CastSession) {
        // This event is emitted even when no source is loaded; the device name is null if the
        // session has no device.
        eventEmitter.emit(CastStartedEvent(session.castDevice?.friendlyName))
        if (config.sourceConfiguration == null) return
        // The local time counts from the start, so a V3 receiver receives it as its play position.
        // forceReload is false, so a receiver already showing this source keeps its own position.
        castMediaLoader.restart(
            session,
            autoPlay = player.isPlaying,
            player.playbackSpeed,
            timeService.currentTime,
            TimelineReferencePoint.START,
            false,
        )
        // The pause comes after restart, so autoPlay was taken from the local state before
        // pausing.
        if (!isBackgroundLocalPlayerEnabled()) player.pause()
    }

    /**
     * The receiver's times and state are read before CastStoppedEvent, which resets them.
     */
    private fun castEnded() {
        val castTime = castTimeService.currentTime
        val castPlaying = castPlayer.isPlaying
        eventEmitter.emit(CastStoppedEvent())
        if (config.sourceConfiguration == null) return
        // If the receiver was at 95.5 s, the local player seeks to 95.5. If it wasn't playing, the
        // local player stays in whatever state casting left it in.
        player.seek(castTime)
        if (castPlaying) player.play()
    }
}
