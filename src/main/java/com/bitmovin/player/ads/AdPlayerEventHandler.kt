package com.bitmovin.player.ads

import com.bitmovin.player.AdPlayer
import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.model.advertising.AdQuartile

/**
 * Handle ad player events, notifying the player controller as ads start and end, and reporting ad quartiles.
 */

internal class AdPlayerEventHandler internal constructor(
    private val adPlayer: AdPlaybackController,
    private val videoAdPlayer: AdPlayer,
    private val adEventSender: AdEventTracker
) : AdBreakListener, AdPlaybackListener {
    /**
     * Null until setScheduledAdItem provides an item; onAdPlaybackStarted does nothing while it is
     * null.
     */
    private var currentAd: ScheduledAdItem? = null

    // Ad Playback State Listeners
    override fun onAdCompleted() {
        // This only finishes the ad and notifies the controller when a start accepted by
        // tryStartAd is pending.
        if (adEventSender.tryFinishAd(currentAd)) {
            // Notify the main player that the ad has ended.
            adPlayer.notifyAdPlaybackEnded()
        }
    }

    override fun onAdSourceLoaded(sourceItem: SourceItem) {
        currentAd?.sourceItem = sourceItem
    }

    override fun onAdPlaybackStarted() {
        val currentAd = currentAd ?: return
        // tryStartAd returns false while a break is running, so the controller is notified at most
        // once per break.
        if (adEventSender.tryStartAd(videoAdPlayer.duration, -1.0, currentAd)) {
            // Ad is new and not yet started. Notify the player controller that an ad is about to start.
            adPlayer.markAdBreakEndPending()
        }
    }

    // Ad Events Listeners
    override fun onAdQuartile(quartile: AdQuartile) {
        adEventSender.tryReportQuartile(quartile)
    }

    override fun setScheduledAdItem(adItem: ScheduledAdItem?) {
        currentAd = adItem
    }
}
