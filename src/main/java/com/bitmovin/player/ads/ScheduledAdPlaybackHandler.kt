package com.bitmovin.player.ads

import com.bitmovin.player.BitmovinPlayer
import com.bitmovin.player.api.event.data.AdBreakFinishedEvent
import com.bitmovin.player.api.event.data.AdBreakStartedEvent
import com.bitmovin.player.api.event.data.AdFinishedEvent
import com.bitmovin.player.api.event.data.AdQuartileEvent
import com.bitmovin.player.api.event.data.AdStartedEvent
import com.bitmovin.player.config.advertising.AdSourceType
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.latency.LiveLatencyController
import com.bitmovin.player.model.advertising.AdQuartile

/**
 * An [AdPlaybackListener] that reports ad break/start/end/quartile events for scheduled ad items on the given [EventEmitter]
 *
 * @param[adPlayer] The player that plays the ad; its duration is reported in the ad started event
 * @param[eventEmitter] The event emitter where this class should report ad break/start/end/quartile events
 * @param[timeService] Provides the content duration used to compute the ad's scheduled time
 */
internal class ScheduledAdPlaybackHandler(
    private val adPlayer: BitmovinPlayer,
    private val eventEmitter: EventEmitter,
    private val timeService: LiveLatencyController
) : AdPlaybackListener {

    /**
     * Quartiles and finishes are reported only between startAdItem and finishAdItem; a second
     * finish emits nothing.
     */
    private var adInProgress: Boolean = false

    /**
     * Report that the ad of a given item has started
     */
    @Synchronized
    fun startAdItem(scheduledAdItem: ScheduledAdItem) {
        // Read directly from timeService, with no validity check.
        val duration = timeService.duration
        val position = scheduledAdItem.adItem.position

        // Each scheduled item opens its own break, and finishAdItem closes that break together
        // with the ad.
        eventEmitter.emit(AdBreakStartedEvent(scheduledAdItem.adBreak))
        // The ad player's duration is reported as the ad's duration.
        eventEmitter.emit(
            AdStartedEvent(
                AdSourceType.PROGRESSIVE,
                scheduledAdItem.ad?.clickThroughUrl,
                0,
                adPlayer.duration,
                scheduledAdItem.toScheduleTime(duration),
                position,
                0.0,
                scheduledAdItem.ad
            )
        )
        // Set only after both events are emitted, so a quartile reported by a listener during
        // those emits is dropped.
        adInProgress = true
    }

    /**
     * Report that an ad playback has reached a certain quartile
     * This will emit an [AdQuartileEvent]
     */
    @Synchronized
    override fun onAdQuartile(quartile: AdQuartile) {
        // Calls the listener's default first, even when no ad is in progress.
        super.onAdQuartile(quartile)
        if (!adInProgress) {
            return
        }

        eventEmitter.emit(AdQuartileEvent(quartile))
    }

    /**
     * Report that the ad playback for a given ad item has finished
     * This will emit both an [AdFinishedEvent] and an [AdBreakFinishedEvent]
     */
    @Synchronized
    fun finishAdItem(scheduledAdItem: ScheduledAdItem) {
        if (!adInProgress) {
            return
        }

        eventEmitter.emit(AdFinishedEvent(scheduledAdItem.ad))
        eventEmitter.emit(AdBreakFinishedEvent(scheduledAdItem.adBreak))
        adInProgress = false
    }
}
