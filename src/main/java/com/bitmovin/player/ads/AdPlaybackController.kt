/*
 * Sequences IMA ad items one at a time. Items enter a queue, and playNextAd moves the head into
 * currentAd only when no ad is current. The item's load state then decides whether content is
 * paused, the ad is started, or the item is dropped. Loaded items get listeners that route IMA
 * events through handleAdEvent, which reports to the AdEventTracker and ends the ad via
 * onAdPlaybackEnded on CONTENT_RESUME_REQUESTED or a fetch error. Ending an ad seeks past replaced
 * content, reports a pending break end, clears currentAd, then plays the next ad or resumes
 * content. Player play, finish and cast-wait events also advance the queue, and content pause/play
 * is posted to the main looper.
 */
package com.bitmovin.player.ads

import android.os.Handler
import android.os.Looper
import com.bitmovin.player.api.event.data.CastWaitingForDeviceEvent
import com.bitmovin.player.api.event.data.PlayEvent
import com.bitmovin.player.api.event.data.PlaybackFinishedEvent
import com.bitmovin.player.cast.control.PlaybackService
import com.bitmovin.player.config.advertising.AdItem
import com.bitmovin.player.core.nullIfInvalid
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.latency.LiveLatencyController
import com.bitmovin.player.model.advertising.AdConfiguration
import com.bitmovin.player.util.conversion.ConversionUtils
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import java.util.concurrent.LinkedBlockingQueue

internal class AdPlaybackController(
    private val eventEmitter: EventEmitter,
    private val timeService: LiveLatencyController,
    private val playbackService: PlaybackService,
    private val eventSender: AdEventTracker
) : AdPlayer {

    /**
     * Main-thread handler through which content pause/play and the ads manager start are posted.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Ads waiting their turn; playNextAd only takes from it while currentAd is null.
     */
    private var adQueue = LinkedBlockingQueue<ScheduledAdItem>()
    private var currentAd: ScheduledAdItem? = null
    /**
     * Set by STARTED/RESUMED and cleared by PAUSED, so TAPPED knows which way to toggle.
     */
    private var adPlaying = false
    /**
     * Set when a break begins (CONTENT_PAUSE_REQUESTED or markAdBreakEndPending); cleared once
     * onAdPlaybackEnded reports the break as finished.
     */
    private var pendingAdBreakEnd = false
    /**
     * Set by checkAdCuePoints when a reached cue point belongs to an item that is not the last ad,
     * and cleared by AD_BREAK_READY or AD_BREAK_FETCH_ERROR, so isAd stays true while the break is
     * fetched.
     */
    private var inAdBreak = false
    /**
     * Blocks requestContentPlay after PlaybackFinishedEvent until the next PlayEvent.
     */
    private var contentFinished = false
    /**
     * Cleared by onCastWaitingForDevice so the next ad end neither plays the next ad nor resumes
     * content; that ad end sets it back to true.
     */
    private var resumeAllowed = true

    private var listener: AdBreakListener? = null

    init {
        registerEventListeners()
    }

    private fun registerEventListeners() {
        eventEmitter.addTypedListener(PlayEvent::class, this::onPlay)
        eventEmitter.addTypedListener(PlaybackFinishedEvent::class, this::onPlaybackFinished)
        eventEmitter.addTypedListener(CastWaitingForDeviceEvent::class, this::onCastWaitingForDevice)
    }

    /**
     * True during a fetched break, while an ad is current, or while anything is queued; after ad
     * transitions it decides whether content may resume.
     */
    override fun isAd(): Boolean {
        return inAdBreak || currentAd != null || adQueue.isNotEmpty()
    }

    override fun pause() {
        currentAd?.adsManager?.pause()
    }

    override fun play() {
        currentAd?.adsManager?.resume()
    }

    /**
     * Each release destroys the item's ads manager and nulls it on the item; the loop drains the
     * queue until peek finds it empty.
     */
    override fun release() {
        unregisterEventListeners()
        currentAd?.let { AdUtils.releaseAd(it) }

        currentAd = null
        while (adQueue.peek() != null) {
            val next = adQueue.poll() ?: continue
            AdUtils.releaseAd(next)
        }
    }

    private fun notifyAdBreakStarted() {
        eventSender.onAdBreakStarted(currentAd?.adBreak)
    }

    private fun unregisterEventListeners() {
        eventEmitter.removeGlobalListener(this::onPlay)
        eventEmitter.removeGlobalListener(this::onPlaybackFinished)
        eventEmitter.removeGlobalListener(this::onCastWaitingForDevice)
    }

    private fun startAdPlayback(adItem: ScheduledAdItem) {
        startAd(adItem)
    }

    /**
     * Items without an ads manager are ignored; the listener learns of the item before the
     * manager's start is posted to the main thread.
     */
    private fun startAd(adItem: ScheduledAdItem) {
        val manager = adItem.adsManager ?: return
        listener?.setScheduledAdItem(adItem)
        ConversionUtils.postToHandler(mainHandler, Runnable { manager.start() })
    }

    /**
     * Reached from CONTENT_RESUME_REQUESTED, AD_BREAK_FETCH_ERROR and notifyAdPlaybackEnded.
     */
    private fun onAdPlaybackEnded() {
        AdUtils.getLogger().info("The ad playback has ended.")

        timeService?.let { validTimeService ->
            playbackService?.let { validPlaybackService ->
                currentAd?.let {
                    it.seekPastReplacedContent(validTimeService, validPlaybackService)
                }
            }
        }

        // The break-finished event is sent once per CONTENT_PAUSE_REQUESTED or markAdBreakEndPending
        // call. It is sent before currentAd is cleared so it still carries the ad break.
        if (pendingAdBreakEnd) {
            pendingAdBreakEnd = false
            eventSender.onAdBreakFinished(currentAd?.adBreak)
        }

        // Clears the break on the item so later reports from it carry no break.
        currentAd?.let {
            it.adBreak = null
        }

        currentAd = null

        // One-shot: after a break discarded by the cast wait, resuming is skipped once and then
        // re-enabled.
        if (!resumeAllowed) {
            AdUtils.getLogger().info("Resume after ad was prevented.")
            resumeAllowed = true
            return
        } else {
            // playNextAd may install the next queued ad; content resumes only if nothing
            // ad-related is left.
            playNextAd()
            if (!isAd()) {
                requestContentPlay()
            }
        }
    }

    /**
     * Flips between pause and resume on each TAPPED event, following adPlaying.
     */
    private fun toggleAdPause(adItem: ScheduledAdItem) {
        if (adPlaying) {
            adItem.adsManager?.pause()
        } else {
            adItem.adsManager?.resume()
        }

        adPlaying = !adPlaying
    }

    /**
     * Skips through the ads manager; a linear ad's model is cleared so it is no longer reported as
     * current.
     */
    override fun skipCurrentAd() {
        currentAd?.let {
            val manager = it.adsManager ?: return
            manager.skip()

            if (it.ad?.isLinear == true) {
                it.ad = null
            }
        }
    }

    /**
     * Preselected items start at once. Otherwise, if any cue point has been reached, the item is
     * marked started and currentAd is cleared so the break can be fetched. For example, cue 0.0 at
     * time 12.0 matches, and so does -1 once the time reaches a duration of 600.0. With no reached
     * cue point, the item is dropped and the next queued ad is tried.
     */
    private fun checkAdCuePoints(adItem: ScheduledAdItem) {
        if (adItem.isPreselected) {
            adItem.markSelected()
            startAd(adItem)
            return
        }

        val currentTime = timeService?.currentTime ?: 0.0
        val duration = timeService?.duration ?: 0.0
        val cuePoints = adItem.adsManager?.adCuePoints

        cuePoints?.let {
            for (cuePoint in it) {
                var time = cuePoint
                // A negative cue point refers to the end of the content
                if (time < 0.0f) {
                    time = duration.toFloat()
                }
                if (time <= currentTime) {
                    // Unless this is the last ad, inAdBreak stays true so isAd keeps content from
                    // resuming while the break is fetched.
                    inAdBreak = !adItem.isLastAd
                    adItem.markStarted()

                    currentAd = null
                    return
                }
            }
        }

        currentAd = null
        playNextAd()
    }

    /**
     * Started items (re-queued by AD_BREAK_READY) play; new items have their cue points checked.
     */
    private fun processCurrentAd() {
        currentAd?.let { adItem ->
            when (adItem.isStarted) {
                true -> startAdPlayback(adItem)
                false -> checkAdCuePoints(adItem)
            }
        }
    }

    /**
     * One ad at a time: nothing happens while currentAd is set or the queue is empty.
     */
    private fun playNextAd() {
        val queueEmpty = adQueue.peek() == null

        if (currentAd != null || queueEmpty) {
            return
        }

        adQueue.poll()?.let {
            currentAd = it
            when (it.state) {
                AdItemState.LOADED -> { // Process Ad now and start if needed
                    // Content is paused only for items that will start now; others may still be
                    // dropped by the cue point check.
                    if (it.isStarted || it.isPreselected) {
                        pauseContent()
                    }
                    processCurrentAd()
                }
                AdItemState.NOT_LOADED -> { // Can not process this ad
                }
                AdItemState.LOADING -> { // Wait for ad to be loaded then process it
                    // The item stays current while loading; adItemListener resumes processing on
                    // LOADED or ERROR.
                    it.addStateListener(adItemListener)
                    pauseContent()
                }
                // The recursion walks through consecutive failed items.
                AdItemState.ERROR -> { // Skip this ad and go for the next one
                    currentAd = null
                    playNextAd()
                }
                else -> {
                    AdUtils.getLogger().error("playNextAd: The ad's current status is not explicitly handled: ${it.state?.toString()}")
                }
            }
        }
    }

    private fun pauseContent() {
        playbackService?.let {
            mainHandler.post {
                it.pause()
            }
        }
    }

    /**
     * Content is not restarted once it has finished, until a new PlayEvent.
     */
    private fun requestContentPlay() {
        if (contentFinished) {
            return
        }
        playbackService?.let {
            mainHandler.post {
                it.play()
            }
        }
    }

    /**
     * On LOADED, listeners are attached here because addAdItem only attaches them to items that
     * are already loaded. On ERROR, the next ad is tried.
     */
    private val adItemListener = object : AdItemStateListener {
        override fun onAdItemChanged(adItem: ScheduledAdItem, adItemStatus: AdItemState) {
            if (adItemStatus == AdItemState.LOADED) {
                adItem.removeStateListener(this)
                attachAdListeners(adItem)
                processCurrentAd()
                if (!isAd()) {
                    requestContentPlay()
                }
            } else if (adItemStatus == AdItemState.ERROR) {
                adItem.removeStateListener(this)
                currentAd = null
                playNextAd()
                // When the ad failed to load the content should continue.
                if (!isAd()) {
                    requestContentPlay()
                }
            }
        }
    }

    private fun attachAdListeners(adItem: ScheduledAdItem) {
        adItem.addErrorListener { adErrorEvent -> handleAdError(adItem, adErrorEvent) }
        adItem.addEventListener { adEvent -> handleAdEvent(adItem, adEvent) }
    }

    override fun play(scheduledAdItem: ScheduledAdItem) = addAdItem(scheduledAdItem)

    override fun stop() = skipCurrentAd()

    /**
     * Entry point for new ads: failed items are dropped, loaded ones get listeners now, and the
     * queue is then advanced.
     */
    fun addAdItem(adItem: ScheduledAdItem) {
        if (adItem.state == AdItemState.ERROR) {
            // A failed ad is not added to the queue
            return
        }

        if (adItem.state == AdItemState.LOADED) {
            attachAdListeners(adItem)
        }
        addToAdQueue(adItem)
        playNextAd()
    }

    /**
     * A play lifts the finished-content block and lets queued ads run.
     */
    private fun onPlay(event: PlayEvent) {
        contentFinished = false
        playNextAd()
    }

    /**
     * Content end lets queued ads run, for example items whose end cue maps to the duration, while
     * keeping content from being restarted after them.
     */
    private fun onPlaybackFinished(event: PlaybackFinishedEvent) {
        contentFinished = true
        playNextAd()
    }

    /**
     * A started manager is destroyed and an unstarted break is discarded, and resumeAllowed is
     * cleared so the following ad end does not restart local playback.
     */
    private fun onCastWaitingForDevice(event: CastWaitingForDeviceEvent) {
        val adItem = currentAd ?: return
        val manager = adItem.adsManager ?: return

        AdUtils.getLogger().info("The ad break was discarded.")
        resumeAllowed = false
        if (adItem.isStarted) {
            manager.destroy()
        } else {
            manager.discardAdBreak()
        }

        if (adItem.ad?.isLinear == true) {
            adItem.ad = null
        }
    }

    private fun addToAdQueue(adItem: ScheduledAdItem): Boolean {
        return adQueue.add(adItem)
    }

    private fun createAdErrorEvent(
        item: AdItem,
        error: AdError,
        configuration: AdConfiguration?
    ): com.bitmovin.player.api.event.data.AdErrorEvent {
        return com.bitmovin.player.api.event.data.AdErrorEvent(item, error.errorCodeNumber, error.message, configuration)
    }

    /**
     * Maps an IMA error to the player's AdErrorEvent, using the item's break as configuration, and
     * reports it.
     */
    private fun handleAdError(
        adItem: ScheduledAdItem,
        adErrorEvent: AdErrorEvent
    ) {
        val adItemConfig = adItem.adItem
        val error = adErrorEvent.error
        val event = createAdErrorEvent(
            adItemConfig,
            error,
            adItem.adBreak
        )

        eventSender.onAdError(event)
    }

    private fun handleAdEvent(adItem: ScheduledAdItem, adEvent: AdEvent) {
        AdUtils.getLogger().info("Received an ad event of type ${adEvent.type}")
        when (adEvent.type) {
            // Re-queues the already started item so processCurrentAd plays it.
            AdEvent.AdEventType.AD_BREAK_READY -> {
                inAdBreak = false
                addToAdQueue(adItem)
                playNextAd()
            }
            AdEvent.AdEventType.AD_BREAK_FETCH_ERROR -> {
                inAdBreak = false
                onAdPlaybackEnded()
            }
            AdEvent.AdEventType.STARTED -> {
                adPlaying = true
                val ad = adEvent.ad
                updateCurrentAd(adEvent)
                // The tracker gets the duration, the skip offset and the current ad just updated
                // from this event.
                eventSender.requestAdStart(ad.duration, ad.skipTimeOffset, currentAd)
            }
            AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> onAdPlaybackEnded()
            // Breaks begin here; pendingAdBreakEnd makes the next onAdPlaybackEnded report the
            // break end.
            AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> {
                notifyAdBreakStarted()
                pendingAdBreakEnd = true
            }
            AdEvent.AdEventType.COMPLETED -> {
                eventSender.onAdFinished(currentAd)
                currentAd?.ad = null
            }
            AdEvent.AdEventType.SKIPPED -> {
                eventSender.onAdSkipped(currentAd)
                currentAd?.ad = null
            }
            AdEvent.AdEventType.RESUMED -> adPlaying = true
            AdEvent.AdEventType.PAUSED -> adPlaying = false
            // Every ad of this manager is done, so its manager is destroyed.
            AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                AdUtils.releaseAd(adItem)
            }
            AdEvent.AdEventType.TAPPED -> toggleAdPause(adItem)
            AdEvent.AdEventType.CLICKED -> eventSender.onAdClicked(currentAd?.ad?.clickThroughUrl)
            AdEvent.AdEventType.FIRST_QUARTILE -> eventSender.onAdQuartile(com.bitmovin.player.model.advertising.AdQuartile.FIRST_QUARTILE)
            AdEvent.AdEventType.MIDPOINT -> eventSender.onAdQuartile(com.bitmovin.player.model.advertising.AdQuartile.MIDPOINT)
            AdEvent.AdEventType.THIRD_QUARTILE -> eventSender.onAdQuartile(com.bitmovin.player.model.advertising.AdQuartile.THIRD_QUARTILE)
            else -> Unit
        }
    }

    /**
     * Converts the IMA ad to the player's model using the current item's source, or clears it if
     * the event has no ad.
     */
    private fun updateCurrentAd(adEvent: AdEvent) {
        val sourceItem = currentAd?.sourceItem

        if (adEvent.ad != null) {
            val nativeAd = adEvent.ad

            currentAd?.ad = nativeAd.toAd(sourceItem)
        } else {
            currentAd?.ad = null
        }
    }

    fun setCallback(callback: AdBreakListener) {
        listener = callback
    }

    fun notifyAdPlaybackEnded() {
        onAdPlaybackEnded()
    }

    /**
     * Arranges a break-finished report on the next ad end without a CONTENT_PAUSE_REQUESTED.
     */
    fun markAdBreakEndPending() {
        pendingAdBreakEnd = true
    }
}
