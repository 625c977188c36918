package com.bitmovin.player.ads

import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.model.advertising.AdQuartile

/**
 * Every callback defaults to a no-op, so implementers override only the ad events they need.
 */
internal interface AdPlaybackListener {

    fun onAdSourceLoaded(sourceItem: SourceItem) { /* default no-op */ }
    fun onAdPlaybackStarted() { /* default no-op */ }
    fun onAdProgress(progress: Double) { /* default no-op */ }
    fun onAdTimeUpdate(currentTime: Double, duration: Double) { /* default no-op */ }
    fun onAdQuartile(quartile: AdQuartile) { /* default no-op */ }
    fun onAdPaused() { /* default no-op */ }
    fun onAdSeeked(time: Double) { /* default no-op */ }
    fun onAdResumed() { /* default no-op */ }
    fun onAdVolumeChanged(volume: Double) { /* default no-op */ }
    fun onAdSkipped() { /* default no-op */ }
    fun onAdCompleted() { /* default no-op */ }
}
