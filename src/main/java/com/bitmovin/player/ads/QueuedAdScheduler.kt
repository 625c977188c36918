/*
 * Runs scheduled ad items on a separate ad player. An item becomes current when it reaches the
 * head of the queue. If it is already loaded, content is paused and its tag is loaded into the ad
 * player on the main thread. Otherwise the scheduler waits for its state listener. On the ad
 * player's source load, an ad and ad break are built and the ad starts. On playback finish, skip
 * or cast waiting, the item is torn down, the replaced content is skipped, and then the next item
 * starts or content resumes. A load error advances the queue the same way.
 */
package com.bitmovin.player.ads

import android.os.Handler
import com.bitmovin.player.BitmovinPlayer
import com.bitmovin.player.api.event.data.CastWaitingForDeviceEvent
import com.bitmovin.player.api.event.data.PlaybackFinishedEvent
import com.bitmovin.player.api.event.data.SourceLoadEvent
import com.bitmovin.player.api.event.listener.OnPlaybackFinishedListener
import com.bitmovin.player.api.event.listener.OnSourceLoadListener
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.latency.LiveLatencyController
import com.bitmovin.player.cast.control.PlaybackService
import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.model.advertising.Ad
import com.bitmovin.player.model.advertising.AdBreak
import java.util.Queue
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue

/**
 * Plays scheduled ad items one at a time. Later items wait in a FIFO queue until the current one
 * finishes or fails.
 */
internal class QueuedAdScheduler(
    private val adPlayer: BitmovinPlayer,
    private val mainHandler: Handler,
    private val timeService: LiveLatencyController,
    private val playbackService: PlaybackService,
    private val eventSender: ScheduledAdPlaybackHandler,
    private val eventEmitter: EventEmitter
) : AdScheduler {

    /**
     * Listener instances are kept in fields so the exact same objects can be removed from the ad
     * player later.
     */
    private val sourceLoadListener = OnSourceLoadListener { onSourceLoad(it) }
    private val playbackFinishedListener = OnPlaybackFinishedListener { onPlaybackFinished(it) }
    /**
     * Shared by every queued item. It is registered when an item becomes current and removed on
     * unload, or when a failed item is skipped.
     */
    private val itemStateListener = AdItemStateListener { adItem, state -> onAdItemStateChanged(adItem, state) }

    /**
     * A non-null value means an item is in progress, either still loading or playing. No other
     * item is started while it is set.
     */
    private var currentAdItem: ScheduledAdItem? = null
    /**
     * Only add and the non-blocking poll are used, so an empty queue yields null instead of
     * waiting.
     */
    private val pendingAdItems: Queue<ScheduledAdItem> = LinkedBlockingQueue()

    /**
     * True only once the ad source has loaded and an ad is attached, so play, pause and skip are
     * ignored while an item is still loading.
     */
    val isAd: Boolean
        get() = currentAdItem?.ad != null

    /**
     * Cast waiting is the only event taken from the emitter. The ad player's own events come
     * through listeners added for each ad.
     */
    init {
        eventEmitter.addTypedListener(CastWaitingForDeviceEvent::class, ::onCastWaitingForDevice)
    }

    fun pause() {
        if (!isAd) return

        pauseAd(adPlayer, mainHandler)
    }

    fun play() {
        if (!isAd) return

        playAd(adPlayer, mainHandler)
    }

    /**
     * Only the emitter handler is removed here. Listeners on the ad player are removed as each ad
     * finishes.
     */
    override fun release() {
        eventEmitter.removeGlobalListener(::onCastWaitingForDevice)
    }

    /**
     * Already failed items are dropped without being queued.
     */
    override fun scheduleAdItem(scheduledAdItem: ScheduledAdItem) {
        if (scheduledAdItem.state == AdItemState.ERROR) {
            return
        }

        // Enqueue first, then try to start. If nothing is current, the head of the queue starts at
        // once; otherwise the new item waits.
        enqueueAdItem(scheduledAdItem)
        scheduleNextItem()
    }

    /**
     * Pauses first, so the ad is stopped before finishCurrentAd seeks the content and moves on.
     */
    fun skipAd() {
        if (!isAd) return

        pauseAd(adPlayer, mainHandler)
        finishCurrentAd()
    }

    private fun startCurrentAdBreak() {
        currentAdItem?.let {
            // One random id is shared by the ad and its break, so the two can be matched.
            val adIdentifier = UUID.randomUUID().toString()
            // The ad duration is read here, after the ad source has loaded, which is why the break
            // is built on source load rather than at scheduling time.
            it.ad = DefaultAd(
                duration = adPlayer.duration,
                id = adIdentifier,
                mediaFileUrl = it.currentAdTag()
            )
            setAdBreak(it, adIdentifier)
        }
    }

    /**
     * The anonymous break's fields are computed once, when the object is built. For example, a
     * "post" item with content duration 120 gets a scheduleTime of 120.
     */
    private fun setAdBreak(scheduledAdItem: ScheduledAdItem, adIdentifier: String) {
        val adBreak = object : AdBreak {
            // The break's schedule time is resolved against the current content duration.
            override val scheduleTime: Double = scheduledAdItem.toScheduleTime(timeService.duration)
            override val ads: List<Ad> = listOfNotNull(scheduledAdItem.ad)
            override val id: String = adIdentifier
            override val replaceContentDuration: Double? = scheduledAdItem.adConfiguration.replaceContentDuration
        }
        scheduledAdItem.adBreak = adBreak
    }

    private fun enqueueAdItem(scheduledAdItem: ScheduledAdItem) {
        pendingAdItems.add(scheduledAdItem)
    }

    private fun scheduleNextItem() {
        // Already scheduled
        if (currentAdItem != null) return

        // poll returns null on an empty queue, which leaves currentAdItem null and ends the chain.
        val nextAdItem = pendingAdItems.poll()

        if (nextAdItem != null) {
            // Items that are not loaded yet become current and wait. Their state listener later
            // starts them through handleAdItemState.
            when (nextAdItem.state) {
                AdItemState.NOT_LOADED, AdItemState.LOADING -> nextAdItem.addStateListener(itemStateListener)
                AdItemState.LOADED -> {
                    nextAdItem.addStateListener(itemStateListener)
                    // Content is paused right away, but startAd only posts the work, so the ad
                    // source loads later on the main thread.
                    playbackService.pauseContent(mainHandler)
                    // Load the ad into the ad player
                    startAd(adPlayer, nextAdItem)
                }
                // A failed item is skipped and the next one tried. Recursion stops at the first
                // non-failed item or an empty queue.
                AdItemState.ERROR -> {
                    nextAdItem.removeStateListener(itemStateListener)
                    scheduleNextItem()
                    return
                }
                else -> {
                }
            }
            // Reached for NOT_LOADED, LOADING and LOADED, because ERROR returns earlier.
            currentAdItem = nextAdItem
        }
    }

    /**
     * Dropping the ad makes isAd read false for this item.
     */
    private fun clearCurrentAd() {
        currentAdItem?.let {
            it.ad = null
            it.adBreak = null
        }
    }

    private fun handleSourceLoad() {
        startCurrentAdBreak()
        // Removed after the first load, so a later source load on the ad player does not start the
        // break again.
        adPlayer.removeEventListener(sourceLoadListener)
        // Start the ad
        playAd(adPlayer, mainHandler)
        // eventSender is told the item started only after playback has been requested.
        currentAdItem?.let(eventSender::startAdItem)
    }

    // Listeners are attached and the ad is loaded on the main thread
    private fun startAd(player: BitmovinPlayer, adItem: ScheduledAdItem) {
        mainHandler.post { startAdItem(player, adItem) }
    }

    private fun startAdItem(player: BitmovinPlayer, adItem: ScheduledAdItem) {
        // Listeners are attached before loadAd so the source load event cannot be missed.
        player.addEventListener(sourceLoadListener)
        player.addEventListener(playbackFinishedListener)
        // Add the playback listener of this ad item
        player.addEventListener(adItem.playbackListener)
        // Load the ad source for the current ad item
        val adTag = adItem.currentAdTag()
        // The ad tag URL is loaded as an ordinary source. The resulting source load event is what
        // builds the break.
        player.load(SourceItem(adTag))
    }

    // region AdItem Lifecycle
    private fun handleAdItemState(adItem: ScheduledAdItem) {
        // The state is read from the item itself. This runs only for the item that carries the
        // shared listener, which scheduleNextItem makes current.
        when (adItem.state) {
            AdItemState.LOADED -> {
                // For an item that was waiting, LOADED starts it the same way scheduleNextItem
                // starts an item that is already loaded.
                playbackService.pauseContent(mainHandler)
                startAd(adPlayer, adItem)
            }
            AdItemState.ERROR -> {
                // skip that ad if it has an error
                unloadCurrentAdItem()
                scheduleNextItem()
                if (!isAd) {
                    playbackService.playContent(mainHandler)
                }
            }
            else -> {
            }
        }
    }

    /**
     * release clears all of the item's state listeners and its error listener. Afterwards
     * currentAdItem is null and another item may start.
     */
    private fun unloadCurrentAdItem() {
        currentAdItem?.let {
            it.removeStateListener(itemStateListener)
            // we are done with the event listener stream of that ad
            adPlayer.removeEventListener(it.playbackListener)
            it.release()
            clearCurrentAd()
            currentAdItem = null
        }
    }

    /**
     * Passing false tears the ad down without starting the next item or resuming content.
     */
    private fun finishCurrentAd(playContent: Boolean = true) {
        // Without a current item nothing happens, so a second finish call has no effect.
        currentAdItem?.let { currentAdItem ->
            adPlayer.removeEventListener(currentAdItem.playbackListener)
            adPlayer.removeEventListener(playbackFinishedListener)
            // The seek, the finish event and unloading must run in this order. unloadCurrentAdItem
            // releases the item and clears its ad and break.
            currentAdItem.seekPastReplacedContent(timeService, playbackService)
            eventSender.finishAdItem(currentAdItem)
            unloadCurrentAdItem()

            if (playContent) {
                scheduleNextItem()
                if (!isAd) {
                    playbackService.playContent(mainHandler)
                }
            }
        }
    }

    /**
     * The content is left paused and the queue is not advanced.
     */
    private fun onCastWaitingForDevice(event: CastWaitingForDeviceEvent) {
        // Ignored while nothing plays or while the current item is still loading.
        if (!isAd) return

        pauseAd(adPlayer, mainHandler)
        finishCurrentAd(false)
    }

    /**
     * This is the ad player's finish event. Its listener is added for each ad in startAdItem and
     * removed in finishCurrentAd.
     */
    private fun onPlaybackFinished(event: PlaybackFinishedEvent) {
        if (!isAd) return

        finishCurrentAd()
    }

    private fun onSourceLoad(event: SourceLoadEvent) {
        handleSourceLoad()
    }

    /**
     * The state argument is ignored, and handleAdItemState reads the item's current state instead.
     */
    private fun onAdItemStateChanged(scheduledAdItem: ScheduledAdItem, state: AdItemState) {
        handleAdItemState(scheduledAdItem)
    }

    // endregion
}
