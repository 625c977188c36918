/*
 * Answers live-latency queries while casting from the last PlayerState received over cast
 * messaging, picking one of two field sets by isConnectedToCastDevice. start subscribes to
 * player-state messages and cast-stopped events, and stop removes them; a cast stop resets the
 * state to a default PlayerState. The target latency and the catch-up and fallback settings are
 * read from and written to the player configuration's low-latency block.
 */
package com.bitmovin.player.service.latency

import com.bitmovin.player.api.event.data.CastStoppedEvent
import com.bitmovin.player.cast.PlayerState
import com.bitmovin.player.cast.control.PlaybackService
import com.bitmovin.player.cast.remote.CastMessagingService
import com.bitmovin.player.config.live.LowLatencyConfiguration
import com.bitmovin.player.config.live.LowLatencySynchronizationConfiguration
import com.bitmovin.player.config.service.ConfigService
import com.bitmovin.player.core.PlayerComponent
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.latency.LiveLatencyController
import com.bitmovin.player.services.cast.event.data.PlayerStateEvent

/**
 * The times of a cast session, in seconds, as the receiver reports them: a state from the media
 * status (see CastStateTracker) gives its position and live offset, one from the receiver
 * application its own times. The latency settings are the configuration's; the receiver keeps its
 * latency itself.
 */
internal class CastLiveLatencyController(
    private val castMessagingService: CastMessagingService,
    private val eventEmitter: EventEmitter,
    private val config: ConfigService,
) : PlayerComponent(), LiveLatencyController {
    private var player: PlaybackService? = null
    private var playerState = PlayerState()

    /**
     * A set PlaybackService's isLive takes precedence over the stored state's.
     */
    private val isLive: Boolean
        get() = player?.isLive ?: playerState.isLive

    override fun setPlayer(player: PlaybackService) {
        this.player = player
    }

    override fun getCurrentTime(): Double =
        if (playerState.isConnectedToCastDevice) playerState.timeSeconds else playerState.currentTime

    override fun getDuration(): Double = when {
        isLive -> Double.POSITIVE_INFINITY
        // Live is checked first, so a live stream is infinite whatever the state says.
        playerState.isConnectedToCastDevice -> playerState.durationSeconds
        else -> playerState.duration
    }

    /**
     * 0 at the live edge, negative behind it.
     */
    override fun getTimeShift(): Double = when {
        !isLive -> 0.0
        playerState.isConnectedToCastDevice -> playerState.liveOffsetSeconds
        else -> playerState.timeShift
    }

    override fun getMaxTimeShift(): Double = when {
        !isLive -> 0.0
        // The buffered span becomes the deepest shift, negated; e.g. 30 s buffered gives -30.
        playerState.isConnectedToCastDevice -> -playerState.bufferedSeconds
        else -> playerState.maxTimeShift
    }

    /**
     * E.g. a shift of -12 gives 12, and a stream that is not live always gives 0.
     */
    override fun getLatency(): Double = -timeShift

    /**
     * Reads latency, so the offset and the latency are always equal.
     */
    override fun getLiveEdgeOffset(): Double = latency

    /**
     * -1 while the configuration has no low-latency block.
     */
    override fun getTargetLatency(): Double = lowLatencyConfiguration?.targetLatency ?: -1.0

    override fun setTargetLatency(targetLatency: Double) {
        // Writes into the shared player configuration, creating the block on first use, so the
        // getters then read the new value.
        obtainLowLatencyConfiguration().targetLatency = targetLatency
    }

    override fun getCatchupConfiguration(): LowLatencySynchronizationConfiguration? =
        lowLatencyConfiguration?.catchupConfiguration

    override fun setCatchupConfiguration(catchupConfiguration: LowLatencySynchronizationConfiguration) {
        obtainLowLatencyConfiguration().catchupConfiguration = catchupConfiguration
    }

    override fun getFallbackConfiguration(): LowLatencySynchronizationConfiguration? =
        lowLatencyConfiguration?.fallbackConfiguration

    override fun setFallbackConfiguration(fallbackConfiguration: LowLatencySynchronizationConfiguration) {
        obtainLowLatencyConfiguration().fallbackConfiguration = fallbackConfiguration
    }

    override fun isStarted(): Boolean = isRunning()

    override fun start() {
        super.start()
        castMessagingService.addListener(PlayerStateEvent::class, ::onPlayerState)
        eventEmitter.addTypedListener(CastStoppedEvent::class, ::onCastStopped)
    }

    override fun stop() {
        // This builds a new ::onPlayerState object, but Kotlin bound references to the same member
        // of the same instance are equal, so it matches the one added in start.
        castMessagingService.removeGlobalListener(::onPlayerState)
        eventEmitter.removeGlobalListener(::onCastStopped)
        super.stop()
    }

    private val lowLatencyConfiguration: LowLatencyConfiguration?
        get() = config.playerConfiguration.liveConfiguration.lowLatencyConfiguration

    private fun obtainLowLatencyConfiguration(): LowLatencyConfiguration =
        lowLatencyConfiguration ?: LowLatencyConfiguration().also {
            config.playerConfiguration.liveConfiguration.lowLatencyConfiguration = it
        }

    private fun onPlayerState(event: PlayerStateEvent) {
        // Each message replaces the whole state; nothing is merged.
        playerState = event.playerState
    }

    private fun onCastStopped(event: CastStoppedEvent) {
        // Queries after a stop read a default state until the next message arrives.
        playerState = PlayerState()
    }
}
