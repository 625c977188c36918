package com.bitmovin.player.ads

import com.bitmovin.player.api.event.data.AdBreakFinishedEvent
import com.bitmovin.player.api.event.data.AdBreakStartedEvent
import com.bitmovin.player.api.event.data.AdClickedEvent
import com.bitmovin.player.api.event.data.AdErrorEvent
import com.bitmovin.player.api.event.data.AdFinishedEvent
import com.bitmovin.player.api.event.data.AdQuartileEvent
import com.bitmovin.player.api.event.data.AdSkippedEvent
import com.bitmovin.player.api.event.data.AdStartedEvent
import com.bitmovin.player.config.advertising.AdSourceType
import com.bitmovin.player.core.nullIfInvalid
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.latency.LiveLatencyController
import com.bitmovin.player.model.advertising.AdBreak
import com.bitmovin.player.model.advertising.AdQuartile

/**
 * Tracks ad state as NONE (no break), AD_BREAK (break running, no ad) or AD (ad playing), and
 * counts starts accepted by the try* methods so they are not reported twice.
 */
internal open class AdEventTracker(private val eventEmitter: EventEmitter, private val timeService: LiveLatencyController) {
    private var state = AdState.NONE
    // Starts accepted by tryStartAd that requestAdStart has not consumed yet
    private var pendingAdStartCount = 0

    /**
     * Starts an ad unless an ad break is already in progress.
     *
     * @return true if the start was accepted or false otherwise (e.g. because an ad break is already running).
     */
    @Synchronized
    fun tryStartAd(duration: Double, skipOffset: Double, adItem: ScheduledAdItem?): Boolean {
        if (state != AdState.NONE) {
            // If an ad break is currently playing, we ignore any other ad start reports.
            return false
        }

        // Counted before starting so the matching requestAdStart call for this same ad is
        // swallowed instead of emitting a second AdStartedEvent.
        pendingAdStartCount++
        startAd(duration, skipOffset, adItem)
        return true
    }

    /**
     * Consumes a start already accepted by [tryStartAd] if there is one, otherwise starts the ad.
     */
    @Synchronized
    fun requestAdStart(duration: Double, skipOffset: Double, adItem: ScheduledAdItem?) {
        // A pending accepted start means the events were already emitted; consume one and report
        // nothing.
        if (pendingAdStartCount > 0) {
            pendingAdStartCount--
            return
        }

        startAd(duration, skipOffset, adItem)
    }

    private fun startAd(duration: Double, skipOffset: Double, adItem: ScheduledAdItem?) {
        // A break start is emitted only when no break is running; it sets AD_BREAK, which is then
        // raised to AD below.
        if (state == AdState.NONE) {
            val adBreak = adItem?.adBreak
            onAdBreakStarted(adBreak)
        }

        state = AdState.AD

        // A null item still moves the state to AD but emits no AdStartedEvent.
        if (adItem == null) {
            return
        }

        // With an invalid time service the scheduled time is computed from a duration of 0.0.
        val scheduleTime = adItem.toScheduleTime(timeService?.duration ?: 0.0)
        val position = adItem.adItem.position
        eventEmitter.nullIfInvalid()?.emit(
            AdStartedEvent(
                AdSourceType.IMA,
                null,
                0,
                duration,
                scheduleTime,
                position,
                skipOffset,
                adItem.ad
            )
        )
    }

    @Synchronized
    fun onAdError(errorEvent: AdErrorEvent) {
        // An error drops back to AD_BREAK, so finish and quartile reports are ignored until the
        // next start.
        state = AdState.AD_BREAK
        eventEmitter.nullIfInvalid()?.emit(errorEvent)
    }

    @Synchronized
    fun onAdBreakStarted(adBreak: AdBreak?) {
        state = AdState.AD_BREAK
        eventEmitter.nullIfInvalid()?.emit(AdBreakStartedEvent(adBreak))
    }

    @Synchronized
    fun onAdBreakFinished(adBreak: AdBreak?) {
        // Prevents a second AdBreakFinishedEvent when no break is running.
        if (state == AdState.NONE) {
            return
        }

        state = AdState.NONE
        eventEmitter.nullIfInvalid()?.emit(AdBreakFinishedEvent(adBreak))
    }

    /**
     * Finishes the currently running ad if a start was accepted by [tryStartAd].
     *
     * @return false if no such start is pending, true otherwise.
     */
    @Synchronized
    fun tryFinishAd(adItem: ScheduledAdItem?): Boolean {
        // The pending count is left unchanged here, and true is returned even if onAdFinished
        // ignores the call because no ad is playing.
        if (pendingAdStartCount == 0) {
            return false
        }

        onAdFinished(adItem)
        return true
    }

    @Synchronized
    fun onAdFinished(adItem: ScheduledAdItem?) {
        // Repeated finishes, or a finish after a skip or error, emit nothing.
        if (state != AdState.AD) {
            return
        }

        state = AdState.AD_BREAK
        eventEmitter.nullIfInvalid()?.emit(AdFinishedEvent(adItem?.ad))
    }

    @Synchronized
    fun tryReportQuartile(quartile: AdQuartile): Boolean {
        if (pendingAdStartCount == 0) {
            return false
        }

        onAdQuartile(quartile)
        return true
    }

    @Synchronized
    fun onAdQuartile(quartile: AdQuartile) {
        if (state != AdState.AD) {
            return
        }

        eventEmitter.nullIfInvalid()?.emit(AdQuartileEvent(quartile))
    }

    @Synchronized
    fun onAdSkipped(adItem: ScheduledAdItem?) {
        state = AdState.AD_BREAK
        eventEmitter.nullIfInvalid()?.emit(AdSkippedEvent(adItem?.ad))
    }

    /**
     * Not synchronized and leaves the state unchanged.
     */
    fun onAdClicked(url: String?) {
        eventEmitter.nullIfInvalid()?.emit(AdClickedEvent(url))
    }

    private enum class AdState {
        NONE, AD_BREAK, AD
    }
}
