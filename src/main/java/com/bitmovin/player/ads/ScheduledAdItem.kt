/*
 * Tracks one configured ad item: its load state with listeners told of each change, the source
 * index used for waterfalling, and the SDK manager, ad and break attached as it loads and plays.
 * It turns the configured position into a content time and decides when the item is due for
 * loading and for playing. The comparator orders items by that time. Loaders set the state,
 * schedulers listen to it, and release detaches all listeners.
 */
package com.bitmovin.player.ads

import com.bitmovin.player.api.event.listener.OnErrorListener
import com.bitmovin.player.config.advertising.AdItem
import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.model.advertising.Ad
import com.bitmovin.player.model.advertising.AdBreak
import com.bitmovin.player.model.advertising.AdConfiguration
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsManager
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A configured ad on its way through loading and playback. Its sources are tried in order
 * (waterfall) until one loads.
 */
internal class ScheduledAdItem(val adItem: AdItem) {
    private var currentState = AdItemState.NOT_LOADED
    /**
     * Starts as a default configuration built from the item's replaceContentDuration.
     * setAdConfiguration can replace it.
     */
    private var configuration: AdConfiguration = DefaultAdConfiguration(adItem.replaceContentDuration)
    /**
     * Copy-on-write, so a listener may remove itself while setState iterates, without a
     * ConcurrentModificationException.
     */
    private val stateListeners = CopyOnWriteArrayList<AdItemStateListener>()
    private var onErrorListener: OnErrorListener? = null

    val state: AdItemState
        get() = currentState

    val adConfiguration: AdConfiguration
        get() = configuration

    /**
     * Index into adItem.sources. Only canWaterfall moves it, and only forward.
     */
    var sourceIndex = 0
        private set

    /**
     * Added to the ad player that plays this item: its errors go to the error listener.
     */
    val playbackListener = OnErrorListener { onErrorListener?.onError(it) }

    /**
     * The ads SDK's manager of the loaded ad tag; null once released.
     */
    var adsManager: AdsManager? = null

    var ad: Ad? = null

    var adBreak: AdBreak? = null

    var sourceItem: SourceItem? = null

    /**
     * An ad tag without cue points plays where the item is scheduled: it is preselected until
     * selected for playback, and then started.
     */
    var isPreselected = false
        private set

    var isStarted = false
        private set

    /**
     * True when no manager is set, or when the manager reports no cue points.
     */
    val isLastAd: Boolean
        get() = adsManager?.adCuePoints.isNullOrEmpty()

    fun markLoaded(manager: AdsManager) {
        adsManager = manager
        isPreselected = manager.adCuePoints.isEmpty()
    }

    fun markSelected() {
        isPreselected = false
        isStarted = true
    }

    fun markStarted() {
        isStarted = true
    }

    /**
     * Without a manager the listener is dropped, so this must be called after markLoaded.
     */
    fun addErrorListener(listener: (AdErrorEvent) -> Unit) {
        adsManager?.addAdErrorListener { listener(it) }
    }

    fun addEventListener(listener: (AdEvent) -> Unit) {
        adsManager?.addAdEventListener { listener(it) }
    }

    /**
     * Setting the same state again notifies no one, so listeners only see real transitions.
     */
    fun setState(state: AdItemState) {
        if (state == currentState) {
            return
        }
        currentState = state
        stateListeners.forEach { it.onAdItemChanged(this, state) }
    }

    fun setAdConfiguration(adConfiguration: AdConfiguration) {
        configuration = adConfiguration
    }

    fun setOnErrorListener(listener: OnErrorListener?) {
        onErrorListener = listener
    }

    fun addStateListener(listener: AdItemStateListener) {
        // addIfAbsent stops a listener from being registered twice, so it is called once per
        // change.
        stateListeners.addIfAbsent(listener)
    }

    fun removeStateListener(listener: AdItemStateListener) {
        stateListeners.remove(listener)
    }

    /**
     * Moves on to the next source, if there is one.
     */
    fun canWaterfall(): Boolean {
        // For example, with three sources and sourceIndex 1, the check 2 < 3 passes, so the index
        // moves to 2 and true is returned. The next call sees 3 >= 3 and returns false.
        if (sourceIndex + 1 >= adItem.sources.size) {
            return false
        }
        sourceIndex++
        return true
    }

    /**
     * The content time in seconds at which the ad plays: 0 for "pre", the duration for "post".
     */
    fun toScheduleTime(duration: Double): Double = when (adItem.position) {
        "pre" -> 0.0
        "post" -> duration
        else -> adItem.position.toDouble()
    }

    /**
     * With duration 100 and position "30", the item is due for load from time 25 and due for play
     * from time 30.
     */
    fun isDueForLoad(time: Double, duration: Double): Boolean = time >= toScheduleTime(duration) - LOAD_AHEAD

    fun isDueForPlay(time: Double, duration: Double): Boolean = time >= toScheduleTime(duration)

    fun release() {
        stateListeners.clear()
        onErrorListener = null
    }

    private companion object {
        /**
         * Seconds before its time that an ad is loaded.
         */
        const val LOAD_AHEAD = 5.0
    }
}

/**
 * Orders ad items by their schedule time within content of the given duration.
 */
internal class AdItemComparator(private var duration: Double) : Comparator<ScheduledAdItem> {
    fun getDuration(): Double = duration

    /**
     * Changing the duration only moves "post" items, so the list has to be re-sorted afterwards.
     */
    fun setDuration(duration: Double) {
        this.duration = duration
    }

    override fun compare(first: ScheduledAdItem, second: ScheduledAdItem): Int =
        first.toScheduleTime(duration).compareTo(second.toScheduleTime(duration))
}
