/*
 * Bridges a player API onto an ExoPlayer adapter. Public calls such as play, pause, seek,
 * timeShift, mute and volume are checked against a loaded-source flag and forwarded to the engine,
 * and engine callbacks return through two listener objects and become player events. start
 * registers listeners on the event emitter and the engine and resets state, stop removes them, and
 * the callbacks and emitter handlers return early while the component is not running. Engine state
 * changes all pass through handlePlayerState, which compares the new state with the stored one,
 * updates the playing, paused, stalled and finished flags, and sends events through a queued
 * dispatcher in a fixed order.
 */
package com.bitmovin.player.cast.control

import android.media.MediaCodec
import android.view.Surface
import com.bitmovin.player.api.event.data.ConfigurationUpdatedEvent
import com.bitmovin.player.api.event.data.DroppedVideoFramesEvent
import com.bitmovin.player.api.event.data.DvrWindowExceededEvent
import com.bitmovin.player.api.event.data.MutedEvent
import com.bitmovin.player.api.event.data.PausedEvent
import com.bitmovin.player.api.event.data.PlayEvent
import com.bitmovin.player.api.event.data.PlaybackFinishedEvent
import com.bitmovin.player.api.event.data.PlayingEvent
import com.bitmovin.player.api.event.data.ReadyEvent
import com.bitmovin.player.api.event.data.RenderFirstFrameEvent
import com.bitmovin.player.api.event.data.SeekEvent
import com.bitmovin.player.api.event.data.SeekedEvent
import com.bitmovin.player.api.event.data.SourceLoadEvent
import com.bitmovin.player.api.event.data.SourceUnloadedEvent
import com.bitmovin.player.api.event.data.StallEndedEvent
import com.bitmovin.player.api.event.data.StallStartedEvent
import com.bitmovin.player.api.event.data.TimeShiftEvent
import com.bitmovin.player.api.event.data.TimeShiftedEvent
import com.bitmovin.player.api.event.data.UnmutedEvent
import com.bitmovin.player.api.event.data.VideoSizeChangedEvent
import com.bitmovin.player.api.event.listener.OnPausedListener
import com.bitmovin.player.api.event.listener.OnPlayListener
import com.bitmovin.player.api.event.listener.OnPlaybackFinishedListener
import com.bitmovin.player.api.event.listener.OnPlayingListener
import com.bitmovin.player.api.event.listener.OnReadyListener
import com.bitmovin.player.api.event.listener.OnStallEndedListener
import com.bitmovin.player.api.event.listener.OnStallStartedListener
import com.bitmovin.player.config.PlaybackConfiguration
import com.bitmovin.player.config.PlayerConfiguration
import com.bitmovin.player.config.SeekMode
import com.bitmovin.player.config.media.SourceConfiguration
import com.bitmovin.player.config.media.TimelineReferencePoint
import com.bitmovin.player.core.PlayerComponent
import com.bitmovin.player.core.TimeConverter
import com.bitmovin.player.config.service.ConfigService
import com.bitmovin.player.core.util.ExceptionUtil
import com.bitmovin.player.events.bus.QueuedEventDispatcher
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.core.time.TimeService
import com.bitmovin.player.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.services.deficiency.DeficiencyService
import com.bitmovin.player.util.TimeUtils
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.dash.manifest.DashManifest
import com.google.android.exoplayer2.source.hls.HlsManifest
import kotlin.math.max
import kotlin.math.min

internal class PlayerController(
    private val eventEmitter: EventEmitter,
    private val configService: ConfigService,
    private val deficiencyService: DeficiencyService,
    private val timeService: TimeService,
    private val exoPlayer: ExoPlayerAdapter
) : PlayerComponent(),
    PlaybackService {

    /**
     * Set by tryInitialSeek once a positive duration is seen, so applyStartOffset runs at most
     * once per load; resetPlaybackState clears it.
     */
    private var initialSeekDone = false
    /**
     * Written only by onTimelineChanged, which keeps at most one of this and hlsManifest set; a
     * manifest of neither type leaves both as they were.
     */
    private var dashManifest: DashManifest? = null
    private var hlsManifest: HlsManifest? = null

    /**
     * Becomes true on BUFFERING while playback is requested and is cleared by handleStallEnd or a
     * reset.
     */
    private var stalled = false
    override val isStalled: Boolean
        get() = stalled

    /**
     * Mirrors the last playWhenReady seen in handlePlayerState, not whether frames advance;
     * STATE_ENDED forces it false.
     */
    private var playing = false
    override val isPlaying: Boolean
        get() = playing

    /**
     * Set to the opposite of playing on each state change, except that STATE_ENDED sets both flags
     * false.
     */
    private var paused = false
    override val isPaused: Boolean
        get() = paused

    /**
     * Set at STATE_ENDED; it makes pause a no-op, makes play rewind to 0 first, and makes seek
     * skip the SeekEvent.
     */
    private var finished = false

    override val isLive: Boolean
        get() = exoPlayer.isLive

    /**
     * True between an emitted SeekEvent or TimeShiftEvent and the next onSeekProcessed, which then
     * sends the matching completion event; seeks with notifyUser false leave it untouched.
     */
    private var seeking = false
    // 0 until the first playback state has been handled
    private var playbackState = 0
    /**
     * Set when the DVR window is exceeded while not playing; the next play then jumps to the live
     * edge through resetDvrState.
     */
    private var pendingDvrTimeShift = false
    private var muted = false
    override val isMuted: Boolean
        get() = muted

    /**
     * 0f means no override, so setPlaybackSpeed may write to the engine; a positive value is
     * applied instead of the user speed.
     */
    private var speedOverride = 0f
    /**
     * Ensures one ReadyEvent per load and also backs isReady.
     */
    private var readyEventSent = false

    /**
     * Most public controls silently return while this is false.
     */
    private var sourceLoaded = false
    /**
     * Prevents a second PlayingEvent while in READY; it is cleared whenever the state leaves
     * READY.
     */
    private var playingEventSent = false

    /**
     * Running sum of the dropped-frame batches reported since the last reset.
     */
    override var droppedFrames: Int = 0
        private set

    override val isReady: Boolean
        get() = readyEventSent

    /**
     * The engine volume goes to 0 while the volume field is kept, so unmute can restore the
     * previous level; repeated calls emit MutedEvent only once.
     */
    override fun mute() {
        if (!sourceLoaded) {
            return
        }

        if (!isMuted) {
            muted = true
            exoPlayer.setVolume(0f)
            eventEmitter.emit(MutedEvent())
        }
    }

    override fun pause() {
        if (!sourceLoaded || finished) return
        // Only clears playWhenReady; the PausedEvent comes later from the engine state callback
        // through handlePlayPause.
        exoPlayer.setPlayWhenReady(false)
    }

    override fun play() {
        if (!sourceLoaded) {
            return
        }

        if (finished) {
            // After playback ended, play rewinds to 0 without a SeekEvent, then clears finished so
            // later seeks notify again.
            seekTo(0.0, false)
            finished = false
        }

        if (isLive) {
            // For live streams this applies the start offset if it has not been done yet and a
            // positive duration is known.
            tryInitialSeek(false)
        }
        exoPlayer.setPlayWhenReady(true)
        // The DVR jump is held back until play, so a paused live stream stays where it is until
        // resumed.
        if (pendingDvrTimeShift) {
            resetDvrState()
        }
    }

    /**
     * Once finished, a seek is silent: seek(10.0) becomes seekTo(10.0, false), so neither
     * SeekEvent nor SeekedEvent is sent.
     */
    override fun seek(position: Double) = seekTo(position, !finished)

    override fun start() {
        super.start()
        eventEmitter.addTypedListener(DvrWindowExceededEvent::class, ::onDvrWindowExceeded)
        eventEmitter.addTypedListener(ConfigurationUpdatedEvent::class, ::onConfigurationUpdated)
        eventEmitter.addTypedListener(SourceUnloadedEvent::class, ::onSourceUnloaded)
        eventEmitter.addTypedListener(SourceLoadEvent::class, ::onSourceLoad)

        // Flags are cleared before the engine listeners are added, so the first engine callback
        // starts from a clean state.
        resetPlaybackState()

        exoPlayer.addEventListener(playerListener)
        exoPlayer.addAnalyticsListener(analyticsListener)
    }

    override fun stop() {
        eventEmitter.removeGlobalListener(::onDvrWindowExceeded)
        eventEmitter.removeGlobalListener(::onConfigurationUpdated)
        eventEmitter.removeGlobalListener(::onSourceUnloaded)
        eventEmitter.removeGlobalListener(::onSourceLoad)

        // Removal mirrors start, and super.stop runs last after all listeners are gone.
        exoPlayer.removeEventListener(playerListener)
        exoPlayer.removeAnalyticsListener(analyticsListener)
        super.stop()
    }

    override fun timeShift(target: Double) {
        // The public call always notifies, unlike onTimeShift, whose sync flag decides.
        timeShiftTo(target, true)
    }

    override fun unmute() {
        if (!sourceLoaded) {
            return
        }

        if (isMuted) {
            muted = false
            // Restores the stored level, e.g. volume 40 gives 0.4f on the engine.
            exoPlayer.setVolume(volume / 100f)
            eventEmitter.emit(UnmutedEvent())
        }
    }

    /**
     * The sync flag is used directly as notifyUser.
     */
    override fun onSeek(position: Double, sync: Boolean) = seekTo(position, sync)

    /**
     * No-op for live streams, where timeShiftTo moves the position; negative targets clamp to 0,
     * so -5.0 seeks to 0 ms.
     */
    private fun seekTo(time: Double, notifyUser: Boolean) {
        if (!sourceLoaded) {
            return
        }

        if (isLive) {
            return
        }

        val clampedTime = time.coerceAtLeast(0.0)
        if (notifyUser) {
            // The event carries the current time and the clamped target, and seeking makes
            // onSeekProcessed send SeekedEvent.
            eventEmitter.emit(SeekEvent(timeService.currentTime, clampedTime))
            seeking = true
        }

        exoPlayer.seekTo(TimeUtils.secondsToMillis(clampedTime))
    }

    override var volume: Int = 100
        private set

    /**
     * Values are clamped to 0..100, e.g. 150 becomes 100; while muted, a positive value is stored
     * and unmute applies it and emits UnmutedEvent.
     */
    override fun setVolume(value: Int) {
        if (!sourceLoaded) {
            return
        }

        val clamped = value.coerceIn(0, 100)
        if (isMuted && clamped > 0) {
            volume = clamped
            unmute()
        } else if (value != volume) {
            volume = clamped
            exoPlayer.setVolume(volume / 100f)
        }
    }

    override var playbackSpeed: Float = 1.0f
        private set

    /**
     * Non-positive speeds are ignored; the value is always stored, but reaches the engine only
     * when no override is active, and the current pitch is kept.
     */
    override fun setPlaybackSpeed(value: Float) {
        if (!sourceLoaded) {
            return
        }
        if (value <= 0) {
            return
        }
        playbackSpeed = value
        if (speedOverride == 0f) {
            exoPlayer.playbackParameters = PlaybackParameters(value, exoPlayer.playbackParameters.pitch)
        }
    }

    override fun onPlaybackSpeedChanged(playbackSpeed: Float) {
        // No-op: setPlaybackSpeed applies the speed to the engine.
    }

    /**
     * Only player or playback configuration changes re-check mute, and this path can mute but
     * never unmute.
     */
    private fun onConfigurationUpdated(event: ConfigurationUpdatedEvent) {
        if (!isRunning()) return
        when (event.configuration) {
            is PlayerConfiguration, is PlaybackConfiguration -> applyConfigMute()
        }
    }

    private fun applyConfigMute() {
        // A missing playback configuration counts as not muted.
        val configMuted: Boolean = configService.playerConfiguration.playbackConfiguration?.isMuted ?: false
        if (configMuted) {
            mute()
        }
    }

    private fun onSourceUnloaded(event: SourceUnloadedEvent) {
        if (!isRunning()) return
        // Clearing the flag makes the public controls no-ops until the next load.
        sourceLoaded = false
        resetPlaybackState()
    }

    private fun onSourceLoad(event: SourceLoadEvent) {
        if (!isRunning()) {
            return
        }

        sourceLoaded = true
        resetPlaybackState()

        // Reads the engine state at load time, so flags and events match an engine that is already
        // ready or playing instead of waiting for the next callback.
        val playWhenReady = exoPlayer.isPlaying
        handlePlayerState(playWhenReady, exoPlayer.playbackState)

        // Runs after sourceLoaded is set, because mute returns early otherwise.
        applyConfigMute()
    }

    /**
     * While playing the jump to the live edge happens at once; otherwise it waits for play.
     */
    private fun onDvrWindowExceeded(event: DvrWindowExceededEvent) {
        if (!isRunning()) return
        pendingDvrTimeShift = true

        if (isPlaying) {
            resetDvrState()
        }
    }

    private fun resetPlaybackState() {
        stalled = false
        playing = false
        paused = false
        finished = false
        playbackState = 0
        droppedFrames = 0
        pendingDvrTimeShift = false
        readyEventSent = false
        seeking = false
        initialSeekDone = false
    }

    private fun resetDvrState() {
        pendingDvrTimeShift = false
        // A target of 0.0 is not converted, is clamped from below and is added to liveEdgeOffset,
        // giving the live edge; a TimeShiftEvent is emitted.
        timeShift(0.0)
    }

    /**
     * The sync flag is used directly as notifyUser.
     */
    override fun onTimeShift(offset: Double, sync: Boolean) = timeShiftTo(offset, sync)

    /**
     * Time-shift targets are at most 0, with negative values behind the live edge; the lower bound
     * is maxTimeShift while the time service runs, so with maxTimeShift -60.0 a target of -90.0
     * becomes -60.0, and with the service stopped any negative target becomes 0.0.
     */
    private fun timeShiftTo(time: Double, notifyUser: Boolean) {
        if (!sourceLoaded) {
            return
        }
        if (!isLive) return
        // Positive values are converted first, then the result is limited by the maximum time shift
        val absoluteTimeShift = if (time > 0) TimeConverter.toCastTime(time) else time
        val clampedTimeShift = absoluteTimeShift.coerceAtLeast(
            if (timeService.isRunning()) timeService.maxTimeShift else 0.0
        )
        val timeline = exoPlayer.currentTimeline
        // With no timeline window nothing is sought and pendingDvrTimeShift stays set.
        if (timeline.windowCount > 0) {
            val position = timeService.liveEdgeOffset + clampedTimeShift
            if (notifyUser) {
                eventEmitter.emit(TimeShiftEvent(timeService.currentTime, position))
                seeking = true
            }

            exoPlayer.seekTo(TimeUtils.secondsToMillis(position))
            // A shift that reaches the engine consumes any pending DVR jump.
            pendingDvrTimeShift = false
        }
    }

    /**
     * Negative values are ignored, 0 restores the stored user speed and a positive value replaces
     * it; unlike setPlaybackSpeed, no loaded source is required.
     */
    override fun setSpeedOverride(speed: Float) {
        if (speed < 0) {
            return
        }

        this.speedOverride = speed

        if (speed == 0f) {
            exoPlayer.playbackParameters =
                PlaybackParameters(playbackSpeed, exoPlayer.playbackParameters.pitch)
        } else {
            exoPlayer.playbackParameters =
                PlaybackParameters(speed, exoPlayer.playbackParameters.pitch)
        }
    }

    /**
     * Maps each SeekMode one to one onto the engine's SeekParameters.
     */
    override fun onSeekModeChanged(seekMode: SeekMode) {
        val mode = when (seekMode) {
            SeekMode.EXACT -> SeekParameters.EXACT
            SeekMode.NEXT_SYNC -> SeekParameters.NEXT_SYNC
            SeekMode.CLOSEST_SYNC -> SeekParameters.CLOSEST_SYNC
            SeekMode.PREVIOUS_SYNC -> SeekParameters.PREVIOUS_SYNC
        }

        exoPlayer.setSeekParameters(mode)
    }

    // Applies the configured start offset once, as soon as a duration is known
    private fun tryInitialSeek(ignoringNewState: Boolean) {
        // onTimelineChanged passes true while paused, so a paused live stream is not moved by a
        // timeline update.
        if (ignoringNewState && isLive) {
            return
        }

        if (!initialSeekDone) {
            // Without a positive duration the flag stays false and the next timeline change or
            // play retries.
            if (exoPlayer.duration > 0) {
                initialSeekDone = true

                // A user seek already in flight marks the initial seek done but skips the offset,
                // so the user's target wins.
                if (seeking) {
                    // event "seek" was already sent
                    return
                }

                applyStartOffset()
            } else {
                return
            }
        }
    }

    /**
     * The reference defaults to END for live and START otherwise; for example, on-demand START
     * with offset 30 and duration 20 seeks to 20, an offset of -5 becomes 0 and no seek happens,
     * and END with offset -10 and duration 100 seeks to 90.
     */
    private fun applyStartOffset() {
        // Both services are read below, so neither may be stopped.
        if (!configService.isRunning() || !timeService.isRunning()) {
            logger.debug("Unexpected stopped service")
            return
        }

        val sourceConfiguration: SourceConfiguration = configService.sourceConfiguration ?: return

        val startOffsetReference = sourceConfiguration.startOffsetTimelineReference ?: if (isLive) {
            TimelineReferencePoint.END
        } else {
            TimelineReferencePoint.START
        }

        val offset = sourceConfiguration.startOffset
        when (startOffsetReference) {
            TimelineReferencePoint.START -> {
                val startOffset = max(offset, 0.0)
                if (isLive) {
                    // For live, START counts from the oldest point of the window: offset 10 with
                    // maxTimeShift -60.0 gives -50.0, and the result never exceeds the live edge
                    // at 0.
                    val positionInTimeshiftTime =
                        min(startOffset + timeService.maxTimeShift, 0.0)
                    timeShiftTo(positionInTimeshiftTime, false)
                } else {
                    if (startOffset != 0.0) {
                        val positionInProgramTime = min(startOffset, timeService.duration)
                        seekTo(positionInProgramTime, false)
                    }
                }
            }
            TimelineReferencePoint.END -> {
                // Positive offsets collapse to 0, so END with offset 5 seeks to the end or the
                // live edge.
                val startOffset = min(offset, 0.0)
                if (isLive) {
                    timeShiftTo(startOffset, false)
                } else {
                    seekTo(timeService.duration + startOffset, false)
                }
            }
        }
    }

    /**
     * Events are queued and sent only at the end, after all flags are updated, so listeners see
     * the final state; ReadyEvent is put first through enqueueFirst.
     */
    private fun handlePlayerState(playWhenReady: Boolean, currentPlaybackState: Int) {
        val eventDispatcher = QueuedEventDispatcher(eventEmitter)

        if (currentPlaybackState != Player.STATE_READY) {
            // Leaving READY allows a later PlayingEvent when READY is reached again.
            playingEventSent = false
        }

        val previouslyPlaying = isPlaying
        val previouslyPaused = isPaused
        // The point of reference always is only "playWhenReady"
        playing = playWhenReady
        paused = !isPlaying

        // Compared against the stored state, which is only updated at the end of this method.
        val equalToPreviousState = currentPlaybackState == playbackState

        handleStallEnd(playWhenReady, currentPlaybackState, eventDispatcher)

        // ENDED skips play and pause events, since that branch sets both flags false.
        if (currentPlaybackState != Player.STATE_ENDED) {
            handlePlayPause(previouslyPlaying, previouslyPaused, currentPlaybackState, eventDispatcher)
        }

        when (currentPlaybackState) {
            Player.STATE_IDLE -> {
            }

            Player.STATE_BUFFERING -> {
                // Buffering while playback is not requested does not count as a stall.
                if (playWhenReady) {
                    stalled = true
                    eventDispatcher.enqueue(
                        OnStallStartedListener::class.java,
                        StallStartedEvent()
                    )
                }
            }

            Player.STATE_READY -> {
                if (!readyEventSent) {
                    readyEventSent = true
                    eventDispatcher.enqueueFirst(
                        OnReadyListener::class.java,
                        ReadyEvent()
                    )
                }
                // Covers reaching READY after buffering while play was already requested;
                // handlePlayPause covers the switch into play.
                if (!equalToPreviousState && isPlaying && previouslyPlaying && !playingEventSent) {
                    eventDispatcher.enqueue(
                        OnPlayingListener::class.java,
                        PlayingEvent(timeService.currentTime)
                    )
                    playingEventSent = true
                }
            }

            Player.STATE_ENDED -> {
                playing = false
                paused = false
                finished = true
                // Repeated ENDED callbacks do not re-emit PlaybackFinishedEvent.
                if (!equalToPreviousState) {
                    eventDispatcher.enqueue(
                        OnPlaybackFinishedListener::class.java,
                        PlaybackFinishedEvent()
                    )
                }
            }
        }

        // Stored after all handlers, so each of them compares against the previous state.
        playbackState = currentPlaybackState

        eventDispatcher.dispatch()
    }

    private val playerListener = object : Player.EventListener {
        override fun onPlayerError(error: ExoPlaybackException) {
            if (!isRunning()) return
            // Errors are forwarded only while the deficiency service runs.
            if (!deficiencyService.isRunning()) return

            when (error.type) {
                ExoPlaybackException.TYPE_SOURCE -> {
                    deficiencyService.onError(
                        1020,
                        error.sourceException
                    )
                }
                ExoPlaybackException.TYPE_RENDERER -> {
                    val exception: Exception = error.rendererException
                    // Renderer errors whose unwrapped cause is not a crypto exception are dropped.
                    val cryptoException = ExceptionUtil.unwrap(exception) as? MediaCodec.CryptoException ?: return
                    val keyExpired: Boolean =
                        cryptoException.errorCode == MediaCodec.CryptoException.ERROR_KEY_EXPIRED
                    // An expired key selects a different code from other crypto errors.
                    val errorCode = if (keyExpired) 4004 else 4000
                    deficiencyService.onErrorWithMessage(
                        errorCode,
                        cryptoException,
                        cryptoException.message
                    )
                }
            }
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, currentPlaybackState: Int) {
            if (!isRunning()) return
            handlePlayerState(playWhenReady, currentPlaybackState)
        }

        override fun onSeekProcessed() {
            if (!isRunning()) return

            // Seeks that did not raise the flag produce no completion event; live streams get
            // TimeShiftedEvent and others SeekedEvent.
            if (seeking) {
                seeking = false
                if (isLive) {
                    eventEmitter.emit(TimeShiftedEvent())
                } else {
                    eventEmitter.emit(SeekedEvent())
                }
            }
        }

        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            if (!isRunning()) return
            val manifest = exoPlayer.manifest
            if (manifest is DashManifest) {
                hlsManifest = null
                dashManifest = manifest
            } else if (manifest is HlsManifest) {
                dashManifest = null
                hlsManifest = manifest
            }
            // Each timeline change retries the initial seek, passing the paused flag as
            // ignoringNewState.
            tryInitialSeek(isPaused)
        }
    }

    /**
     * A PausedEvent needs a switch from playing, so after a reset with both flags false a first
     * callback with playWhenReady false sets paused without emitting anything.
     */
    private fun handlePlayPause(
        wasPlaying: Boolean,
        wasPaused: Boolean,
        currentPlaybackState: Int,
        eventDispatcher: QueuedEventDispatcher
    ) {
        if (isPlaying != wasPlaying && isPlaying) {
            eventDispatcher.enqueue(OnPlayListener::class.java, PlayEvent(timeService.currentTime))

            // If the state is already READY then we are also in playing state and we need to emit a
            // Player.playing event.
            if (currentPlaybackState == Player.STATE_READY) {
                eventDispatcher.enqueue(
                    OnPlayingListener::class.java,
                    PlayingEvent(timeService.currentTime)
                )
                playingEventSent = true
            }
        } else if (isPaused != wasPaused && isPaused && wasPlaying) {
            eventDispatcher.enqueue(OnPausedListener::class.java, PausedEvent(timeService.currentTime))
        }
    }

    /**
     * Compares against the stored previous state: stalled in BUFFERING then READY with playback
     * requested ends the stall, and a pause while stalled ends it at once.
     */
    private fun handleStallEnd(
        playWhenReady: Boolean,
        currentPlaybackState: Int,
        eventDispatcher: QueuedEventDispatcher
    ) {
        if (!isStalled) return

        // The stall ends when playback is no longer requested, or when requested playback
        // leaves the BUFFERING state.
        val stallEnded = when {
            playWhenReady -> playbackState == Player.STATE_BUFFERING &&
                currentPlaybackState != playbackState
            !playWhenReady -> true
            else -> false
        }
        if (stallEnded) {
            stalled = false
            eventDispatcher.enqueue(OnStallEndedListener::class.java, StallEndedEvent())
        }
    }

    private val analyticsListener = object : AnalyticsListener {
        override fun onDroppedVideoFrames(
            eventTime: AnalyticsListener.EventTime,
            droppedFrames: Int,
            elapsedMs: Long
        ) {
            if (!isRunning()) return
            // The total accumulates, while the event carries only this batch and its elapsed time
            // in seconds.
            this@PlayerController.droppedFrames += droppedFrames
            eventEmitter.emit(DroppedVideoFramesEvent(droppedFrames, TimeUtils.millisecondsToSeconds(elapsedMs)))
        }

        override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, surface: Surface?) {
            if (!isRunning()) {
                return
            }
            eventEmitter.emit(RenderFirstFrameEvent())
        }

        override fun onVideoSizeChanged(
            eventTime: AnalyticsListener.EventTime,
            width: Int,
            height: Int,
            unappliedRotationDegrees: Int,
            pixelWidthHeightRatio: Float
        ) {
            if (!isRunning()) return
            // The pixel ratio widens the ratio, e.g. 1440x1080 at 1.333f gives about 1.78; a zero
            // height yields 1f instead of dividing by zero.
            val aspectRatio = if (height == 0) 1f else width * pixelWidthHeightRatio / height
            eventEmitter.emit(
                VideoSizeChangedEvent(
                    width, height, aspectRatio
                )
            )
        }
    }
}
