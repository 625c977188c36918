/*
 * Reports local forward and backward buffer lengths by comparing ExoPlayer's buffered and
 * buffer-start positions with the current time from the live latency controller, and drives the
 * load control's buffer sizes and playback thresholds. start applies the stored configuration,
 * then registers listeners for source load, unload, play and configuration updates, which stop
 * removes again; every handler returns early unless the component is running. Whether loading runs
 * depends on both a loaded source and the preload flag: a source load enables loading only when
 * preload is on, and otherwise the next play event enables it. A low-latency live configuration
 * replaces the buffer configuration with a fixed 10-second buffer.
 */
package com.bitmovin.player.buffer

import com.bitmovin.player.api.event.data.ConfigurationUpdatedEvent
import com.bitmovin.player.api.event.data.PlayEvent
import com.bitmovin.player.api.event.data.SourceLoadEvent
import com.bitmovin.player.api.event.data.SourceUnloadedEvent
import com.bitmovin.player.config.AdaptationConfiguration
import com.bitmovin.player.config.PlayerConfiguration
import com.bitmovin.player.config.buffer.BufferConfiguration
import com.bitmovin.player.core.PlayerComponent
import com.bitmovin.player.config.service.ConfigService
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.latency.LiveLatencyController
import com.bitmovin.player.exoplayer.BufferLoadControl
import com.bitmovin.player.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.model.MediaType
import com.bitmovin.player.model.buffer.BufferLevel
import com.bitmovin.player.model.buffer.BufferType
import com.bitmovin.player.util.helpers.ConversionUtils
import com.google.android.exoplayer2.C

import kotlin.ranges.coerceIn

/**
 * Tracks the local playback buffer levels and controls the buffer targets of the load control.
 *
 * Responsibilities:
 * - Reacts on changes to the config to update the config of the underlying buffer.
 * - Enables or disables loading based on the `adaptationConfiguration.preload` configuration value.
 * - Provides access to the local playback buffers.
 */
internal class PlayerBufferLevelProvider(
    private val eventEmitter: EventEmitter,
    private val configService: ConfigService,
    private val timeService: LiveLatencyController,
    private val exoPlayer: ExoPlayerAdapter,
    private val loadControl: BufferLoadControl,
) : PlayerComponent(), BufferLevelProvider {
    /**
     * Set on source load and cleared on unload; while false every buffer length reads as 0 and
     * preload() does nothing.
     */
    private var sourceLoaded: Boolean = false
    /**
     * Last known preload setting, written to the load control when a source loads; refreshed at
     * start and by configuration updates.
     */
    private var preloadEnabled: Boolean = true

    /**
     * Audio reads ExoPlayer's primary buffered position, while video reads the secondary one.
     */
    override val audioBufferLength: Double
        get() {
            val bufferedPositionUs = exoPlayer.getPrimaryBufferedPositionUs()
            return getBufferLengthUntil(bufferedPositionUs)
        }

    override val videoBufferLength: Double
        get() {
            val bufferedPositionUs = exoPlayer.getSecondaryBufferedPositionUs()
            return getBufferLengthUntil(bufferedPositionUs)
        }

    override fun getLevel(type: BufferType, media: MediaType): BufferLevel {
        return when (type) {
            BufferType.FORWARD_DURATION -> getForwardBufferLevel(media)
            BufferType.BACKWARD_DURATION -> getBackwardBufferLevel(media)
        }
    }

    /**
     * Enables loading of the buffer, provided a source is loaded.
     */
    override fun preload() {
        if (sourceLoaded) {
            loadControl.setEnabled(true)
        }
    }

    /**
     * Sets the target buffer level in seconds for the different buffer types.
     * Negative values are ignored.
     */
    override fun setTargetLevel(type: BufferType, duration: Double) {
        if (duration < 0) {
            return
        }

        when (type) {
            BufferType.FORWARD_DURATION -> {
                // Zero passes the negative check above but is dropped here for the forward buffer,
                // while the backward branch accepts it.
                if (duration <= 0) {
                    return
                }

                // The forward target sets both the maximum and the minimum buffer to the same
                // value, so the load control aims at one fixed size, and the load control is then
                // reset.
                loadControl.maxBuffer = duration
                loadControl.setMinBuffer(duration)
                loadControl.reset(false)

                // Keep the playback thresholds below the new maximum buffer
                applyThresholds(configService.playerConfiguration.bufferConfiguration ?: BufferConfiguration())
            }
            BufferType.BACKWARD_DURATION -> {
                loadControl.backBufferDuration = duration
            }
        }
    }

    /**
     * super.start() runs last, so events fired while the configuration is applied and listeners
     * are added are still ignored by the isRunning checks.
     */
    override fun start() {
        applyConfiguration()

        eventEmitter.addTypedListener(SourceLoadEvent::class, ::onSourceLoad)
        eventEmitter.addTypedListener(SourceUnloadedEvent::class, ::onSourceUnloaded)
        eventEmitter.addTypedListener(PlayEvent::class, ::onPlay)
        eventEmitter.addTypedListener(ConfigurationUpdatedEvent::class, ::onConfigurationUpdated)
        super.start()
    }

    override fun stop() {
        super.stop()
        eventEmitter.removeGlobalListener(::onSourceLoad)
        eventEmitter.removeGlobalListener(::onSourceUnloaded)
        eventEmitter.removeGlobalListener(::onPlay)
        eventEmitter.removeGlobalListener(::onConfigurationUpdated)
    }

    /**
     * Returns seconds buffered ahead of the playhead. Example: a buffered position of 30,000,000
     * µs converts to 30 s, and with a current time of 12 s the result is 18 s.
     */
    private fun getBufferLengthUntil(bufferedPositionUs: Long): Double {
        if (!sourceLoaded || timeService == null) {
            return 0.0
        }

        val bufferedPosition = when (bufferedPositionUs) {
            // Long.MIN_VALUE is ExoPlayer's end-of-source marker, so the buffer is counted up to
            // the source duration.
            Long.MIN_VALUE -> timeService.duration
            else -> ConversionUtils.microsecondsToSeconds(bufferedPositionUs)
        }

        return bufferedPosition - timeService.currentTime
    }

    /**
     * Returns seconds kept behind the playhead: a current time of 40 s and a start position of
     * 25,000,000 µs (25 s) give 15 s.
     */
    private fun getBackwardBufferLength(bufferStartPositionUs: Long): Double {
        if (!sourceLoaded || timeService == null) {
            return 0.0
        }

        val bufferedPosition = when (bufferStartPositionUs) {
            // An unset start position means no back buffer is known, so the length is 0.
            C.TIME_UNSET -> return 0.0
            else -> ConversionUtils.microsecondsToSeconds(bufferStartPositionUs)
        }

        return timeService.currentTime - bufferedPosition
    }

    private fun getForwardBufferLevel(type: MediaType): BufferLevel {
        val bufferLength = when (type) {
            MediaType.VIDEO -> videoBufferLength
            MediaType.AUDIO -> audioBufferLength
        }
        // The forward target is the load control's max buffer, as last set by setTargetLevel or
        // the low-latency reset.
        val targetLevel = loadControl.maxBuffer
        return BufferLevel(bufferLength, targetLevel, type, BufferType.FORWARD_DURATION)
    }

    private fun getBackwardBufferLevel(type: MediaType): BufferLevel {
        val bufferLength = when (type) {
            MediaType.VIDEO -> getBackwardBufferLength(exoPlayer.getSecondaryBufferStartPositionUs())
            MediaType.AUDIO -> getBackwardBufferLength(exoPlayer.getPrimaryBufferStartPositionUs())
        }
        val targetLevel = loadControl.backBufferDuration
        return BufferLevel(bufferLength, targetLevel, type, BufferType.BACKWARD_DURATION)
    }

    private fun applyThresholds(config: BufferConfiguration) {
        val maxBuffer = loadControl.maxBuffer
        // Both thresholds are clamped to [0, maxBuffer - 0.5], so playback can start before the
        // buffer is full. For example, a startupThreshold of 60 with a maxBuffer of 50 becomes
        // 49.5. A maxBuffer below 0.5 clamps them to 0.
        val maxThreshold = (maxBuffer - 0.5).coerceAtLeast(0.0)
        loadControl.setBufferForPlayback((config.startupThreshold).coerceIn(0.0, maxThreshold))
        loadControl.setBufferForPlaybackAfterRebuffer((config.restartThreshold).coerceIn(0.0, maxThreshold))
    }

    private fun onPlay(event: PlayEvent) {
        if (!isRunning()) {
            return
        }
        // Play enables loading even when preload is off, so a source loaded without preload starts
        // buffering on the first play.
        preload()
    }

    private fun onSourceLoad(event: SourceLoadEvent) {
        if (!isRunning()) {
            return
        }
        sourceLoaded = true
        // With preload off, loading stays disabled until preload() runs on a play event.
        loadControl.setEnabled(preloadEnabled)
    }

    private fun onSourceUnloaded(event: SourceUnloadedEvent) {
        if (!isRunning()) {
            return
        }
        sourceLoaded = false
    }

    private fun onConfigurationUpdated(event: ConfigurationUpdatedEvent) {
        if (!isRunning()) {
            return
        }
        val config = event.configuration
        // Low latency is read from the stored player configuration rather than the event's, and
        // when set it overrides any buffer update and skips the preload change carried by this
        // event.
        if (isLowLatencyEnabled()) {
            resetToLowLatencyBuffer()
            return
        }

        val bufferConfig: BufferConfiguration? = if (config is PlayerConfiguration) {
            // A missing adaptation configuration keeps the previous preload value.
            this.preloadEnabled = config.adaptationConfiguration?.preload ?: preloadEnabled
            config.bufferConfiguration
        } else if (config is BufferConfiguration) {
            config
        } else if (config is AdaptationConfiguration) {
            this.preloadEnabled = config.preload
            // Adaptation-only updates change the preload flag but leave buffer sizes alone; the
            // flag reaches the load control on the next source load.
            return
        } else {
            return
        }

        applyBufferConfiguration(bufferConfig)
    }

    private fun applyBufferConfiguration(bufferConfig: BufferConfiguration?) {
        // A null config falls back to defaults and a missing forwardDuration to a 50-second
        // target; setTargetLevel applies thresholds from the stored player configuration first,
        // and this config's thresholds then overwrite them.
        val config = bufferConfig ?: BufferConfiguration()
        setTargetLevel(BufferType.FORWARD_DURATION, config.audioAndVideo?.forwardDuration ?: 50.0)
        applyThresholds(config)
    }

    /**
     * Sets a small fixed buffer without startup and restart thresholds for low-latency playback.
     */
    private fun resetToLowLatencyBuffer() {
        // Minimum and maximum buffer are both 10 s and both thresholds are 0, so playback need not
        // wait for any buffered amount.
        loadControl.setMinBuffer(10.0)
        loadControl.maxBuffer = 10.0
        loadControl.setBufferForPlayback(0.0)
        loadControl.setBufferForPlaybackAfterRebuffer(0.0)
        loadControl.reset(true)
    }

    private fun isLowLatencyEnabled(): Boolean {
        return configService.playerConfiguration.liveConfiguration?.lowLatencyConfiguration != null
    }

    private fun applyConfiguration() {
        if (isLowLatencyEnabled()) {
            resetToLowLatencyBuffer()
            return
        }

        applyBufferConfiguration(configService.playerConfiguration.bufferConfiguration)

        // Unlike configuration updates, start writes the preload flag straight to the load
        // control, before any source is loaded.
        val preload = configService.playerConfiguration.adaptationConfiguration?.preload ?: AdaptationConfiguration.DEFAULT_PRELOAD
        loadControl.setEnabled(preload)
        this.preloadEnabled = preload
    }
}
