/*
 * Registers an analytics listener on the engine adapter and an unload subscription in start, and
 * keeps the last video frame rate in one field that getCurrentVideoFrameRate returns. stop removes
 * both registrations and resets the field, so a restarted monitor begins from 0.
 */
package com.bitmovin.player.core.quality.video

import com.bitmovin.player.api.event.data.SourceUnloadedEvent
import com.bitmovin.player.core.PlayerComponent
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.quality.video.VideoFrameRateProvider
import com.bitmovin.player.util.Scheduler
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.analytics.AnalyticsListener

/**
 * Follows the frame rate of the video format handed to the decoder; 0 while none is known, and
 * again after the source is unloaded.
 */
internal class VideoFrameRateMonitor(
    private val exoPlayerAdapter: ExoPlayerAdapter,
    private val eventEmitter: EventEmitter,
    private val scheduler: Scheduler,
) : PlayerComponent(), VideoFrameRateProvider {
    /**
     * Written by the listener and the unload handler, read by getCurrentVideoFrameRate; 0 means
     * unknown.
     */
    private var frameRate = 0f

    private val analyticsListener = object : AnalyticsListener {
        override fun onDecoderInputFormatChanged(eventTime: AnalyticsListener.EventTime, trackType: Int, format: Format) {
            // Audio and text format changes leave the rate untouched.
            if (trackType == C.TRACK_TYPE_VIDEO) {
                // A non-positive rate, such as the engine's -1 for unset, is stored as 0; 29.97 is
                // kept.
                frameRate = format.frameRate.takeIf { it > 0 } ?: 0f
            }
        }
    }

    override fun start() {
        super.start()
        exoPlayerAdapter.addAnalyticsListener(analyticsListener)
        eventEmitter.addTypedListener(SourceUnloadedEvent::class, this::onSourceUnloaded)
    }

    override fun stop() {
        exoPlayerAdapter.removeAnalyticsListener(analyticsListener)
        eventEmitter.removeGlobalListener(this::onSourceUnloaded)
        frameRate = 0f
        super.stop()
    }

    override fun getCurrentVideoFrameRate(): Float = frameRate

    private fun onSourceUnloaded(event: SourceUnloadedEvent) {
        frameRate = 0f
    }
}
